-- Stand-in for the store database (Joomla/VirtueMart on MySQL) behind the store web service: schema, run on MariaDB
-- in database conecti1_conection13. Only the tables and columns the app's statements name.
CREATE TABLE abie3_virtuemart_products (
	virtuemart_product_id INT PRIMARY KEY,
	published TINYINT NOT NULL DEFAULT 1,
	product_available_date DATETIME
);
CREATE TABLE abie3_virtuemart_products_en_gb (
	virtuemart_product_id INT PRIMARY KEY,
	product_name VARCHAR(180) NOT NULL,
	product_s_desc VARCHAR(2000),
	product_desc TEXT,
	slug VARCHAR(192)
);
CREATE TABLE abie3_virtuemart_product_categories (
	id INT AUTO_INCREMENT PRIMARY KEY,
	virtuemart_product_id INT NOT NULL,
	virtuemart_category_id INT NOT NULL
);
CREATE TABLE abie3_virtuemart_categories_en_gb (
	virtuemart_category_id INT PRIMARY KEY,
	category_name VARCHAR(180) NOT NULL,
	slug VARCHAR(192)
);
CREATE TABLE abie3_virtuemart_medias (
	virtuemart_media_id INT PRIMARY KEY,
	file_url VARCHAR(900),
	file_url_thumb VARCHAR(900)
);
CREATE TABLE abie3_virtuemart_category_medias (
	id INT AUTO_INCREMENT PRIMARY KEY,
	virtuemart_category_id INT NOT NULL,
	virtuemart_media_id INT NOT NULL
);
CREATE TABLE abie3_virtuemart_product_medias (
	id INT AUTO_INCREMENT PRIMARY KEY,
	virtuemart_product_id INT NOT NULL,
	virtuemart_media_id INT NOT NULL
);
CREATE TABLE abie3_virtuemart_product_prices (
	virtuemart_product_price_id INT AUTO_INCREMENT PRIMARY KEY,
	virtuemart_product_id INT NOT NULL,
	product_price DECIMAL(15,5)
);
CREATE TABLE abie3_modules (
	id INT PRIMARY KEY,
	title VARCHAR(100),
	params TEXT
);
CREATE TABLE abie3_content (
	id INT AUTO_INCREMENT PRIMARY KEY,
	asset_id INT,
	title VARCHAR(255),
	introtext MEDIUMTEXT,
	catid INT,
	state TINYINT
);
-- The stores
CREATE TABLE abie3_monte (
	id INT AUTO_INCREMENT PRIMARY KEY,
	nombre VARCHAR(150),
	direccion VARCHAR(300),
	latitud VARCHAR(30),
	logitud VARCHAR(30),
	palabras VARCHAR(300),
	ruta_imagen VARCHAR(300)
);
