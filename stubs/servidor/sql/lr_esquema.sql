-- Stand-in for the LR database (SQL Server) behind the LR web service: schema, run on H2 in MSSQLServer mode.
-- Tables and columns are the ones the app's statements name.
CREATE TABLE USUARIOS (
	id INT IDENTITY(1,1) PRIMARY KEY,
	Email VARCHAR(150) NOT NULL,
	Nombre VARCHAR(150),
	Contraseña VARCHAR(100),
	Numero VARCHAR(30),
	IMEI VARCHAR(60),
	Tipo VARCHAR(20) NOT NULL,
	VisaNet VARCHAR(20),
	Codigo VARCHAR(20),
	Fecha DATETIME DEFAULT GETDATE()
);
CREATE TABLE CATEGORIAS (
	id INT IDENTITY(1,1) PRIMARY KEY,
	Codigo INT NOT NULL,
	Nombre VARCHAR(100),
	UrlImagen VARCHAR(200)
);
CREATE TABLE COMENTARIOS (
	id INT IDENTITY(1,1) PRIMARY KEY,
	CodProducto INT NOT NULL,
	Usuario VARCHAR(150),
	Tipo VARCHAR(20),
	Estrellas FLOAT,
	Titulo VARCHAR(200),
	Comentario VARCHAR(2000),
	Fecha DATETIME DEFAULT GETDATE(),
	Status INT DEFAULT 0
);
CREATE TABLE PARAMETROS (
	id INT IDENTITY(1,1) PRIMARY KEY,
	CampañaPromoRegis INT,
	FechaDesdePromoRegis DATE,
	FechaHastaPromoRegis DATE
);
CREATE TABLE PROMOCIONES (
	id INT IDENTITY(1,1) PRIMARY KEY,
	CodigoPromo VARCHAR(30),
	DescripPromo VARCHAR(300),
	Tipo VARCHAR(30),
	Campaña INT,
	Usuario VARCHAR(150),
	IMEI VARCHAR(60),
	FechaConsumida DATETIME
);
CREATE TABLE PROMOCIONES_PUNTUALES (
	id INT IDENTITY(1,1) PRIMARY KEY,
	Codigo INT,
	DescripPromo VARCHAR(300),
	FechaDesde DATE,
	FechaHasta DATE
);
CREATE TABLE PEDIDOS (
	IdPedido VARCHAR(20) PRIMARY KEY,
	Usuario VARCHAR(150),
	Tipo VARCHAR(20),
	Monto DECIMAL(18,2),
	Sucursal VARCHAR(200),
	Telefono VARCHAR(30),
	Email VARCHAR(150),
	MontoPago DECIMAL(18,2),
	Moneda VARCHAR(5),
	Respuesta VARCHAR(200),
	Fecha DATETIME DEFAULT GETDATE()
);
CREATE TABLE PEDIDOS_DET (
	id INT IDENTITY(1,1) PRIMARY KEY,
	IdPedido VARCHAR(20) NOT NULL,
	CodProducto INT,
	Nombre VARCHAR(200),
	Precio DECIMAL(18,2),
	Cantidad INT,
	Categoria INT
);
CREATE TABLE LINKS (
	id INT IDENTITY(1,1) PRIMARY KEY,
	Link VARCHAR(300),
	Descripcion VARCHAR(200),
	Tipo VARCHAR(10)
);
-- Next order number (BUSCAR_CONSECUTIVO)
CREATE SEQUENCE SEQ_PEDIDOS START WITH 1004;
-- Today's orders per user, for the daily limit (2 phones and Q8000): Cantidad counts the items outside category 22 (accessories)
CREATE VIEW v_LIMITEVENTA AS
	SELECT CAST(P.Fecha AS DATE) AS Fecha, P.Usuario, P.Monto,
		(SELECT COALESCE(SUM(D.Cantidad), 0) FROM PEDIDOS_DET D WHERE D.IdPedido = P.IdPedido AND COALESCE(D.Categoria, 0) <> 22) AS Cantidad
	FROM PEDIDOS P WHERE CAST(P.Fecha AS DATE) = CAST(GETDATE() AS DATE);
