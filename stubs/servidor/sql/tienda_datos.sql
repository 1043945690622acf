-- Stand-in for the store database (VirtueMart): seed data. Image paths are served from archivos/ at the site root.
-- Categories: 21 phones, 22 accessories, 25 tablets (same ids as CATEGORIAS.Codigo in the LR database)
INSERT INTO abie3_virtuemart_categories_en_gb (virtuemart_category_id, category_name, slug) VALUES
	(21, 'Teléfonos', 'telefonos'), (22, 'Accesorios', 'accesorios'), (25, 'Tablets', 'tablets');
INSERT INTO abie3_virtuemart_medias (virtuemart_media_id, file_url, file_url_thumb) VALUES
	(1, 'images/virtuemart/category/telefonos.png', 'images/virtuemart/category/telefonos.png'),
	(2, 'images/virtuemart/category/accesorios.png', 'images/virtuemart/category/accesorios.png'),
	(3, 'images/virtuemart/category/tablets.png', 'images/virtuemart/category/tablets.png'),
	(11, 'images/virtuemart/product/nova_x1.png', 'images/virtuemart/product/nova_x1.png'),
	(12, 'images/virtuemart/product/nova_x2.png', 'images/virtuemart/product/nova_x2.png'),
	(13, 'images/virtuemart/product/andes_5g.png', 'images/virtuemart/product/andes_5g.png'),
	(14, 'images/virtuemart/product/lite_3.png', 'images/virtuemart/product/lite_3.png'),
	(15, 'images/virtuemart/product/lite_3.png', 'images/virtuemart/product/lite_3.png'),
	(21, 'images/virtuemart/product/cargador.png', 'images/virtuemart/product/cargador.png'),
	(22, 'images/virtuemart/product/audifonos.png', 'images/virtuemart/product/audifonos.png'),
	(23, 'images/virtuemart/product/funda.png', 'images/virtuemart/product/funda.png'),
	(31, 'images/virtuemart/product/maya_10.png', 'images/virtuemart/product/maya_10.png');
INSERT INTO abie3_virtuemart_category_medias (virtuemart_category_id, virtuemart_media_id) VALUES (21, 1), (22, 2), (25, 3);

-- Products (105 is not published)
INSERT INTO abie3_virtuemart_products (virtuemart_product_id, published, product_available_date) VALUES
	(101, 1, '2025-03-01'), (102, 1, '2025-06-01'), (103, 1, '2025-09-01'), (104, 1, '2024-11-01'), (105, 0, '2023-01-01'),
	(201, 1, '2025-02-01'), (202, 1, '2025-04-01'), (203, 1, '2025-03-01'), (301, 1, '2025-05-01');
INSERT INTO abie3_virtuemart_products_en_gb (virtuemart_product_id, product_name, product_s_desc, product_desc, slug) VALUES
	(101, 'Teléfono Nova X1', 'Pantalla de 6.1 pulgadas, 128 GB y batería para todo el día.', '<ul><li>Pantalla 6.1"</li><li>128 GB</li><li>Cámara 48 MP</li></ul>', 'nova-x1'),
	(102, 'Teléfono Nova X2 Pro', 'Pantalla AMOLED de 6.7 pulgadas y 256 GB.', '<ul><li>Pantalla AMOLED 6.7"</li><li>256 GB</li><li>Carga rápida</li></ul>', 'nova-x2-pro'),
	(103, 'Teléfono Andes 5G', 'Red 5G, 512 GB y triple cámara.', '<ul><li>5G</li><li>512 GB</li><li>Triple cámara 108 MP</li></ul>', 'andes-5g'),
	(104, 'Teléfono Lite 3', 'Sencillo y ligero, 64 GB.', '<ul><li>Pantalla 5.5"</li><li>64 GB</li></ul>', 'lite-3'),
	(105, 'Teléfono Retirado', 'Ya no se vende.', '', 'retirado'),
	(201, 'Cargador rápido USB-C', 'Cargador de 25 W con cable USB-C.', '<ul><li>25 W</li><li>Cable 1 m</li></ul>', 'cargador-usb-c'),
	(202, 'Audífonos inalámbricos', 'Audífonos con estuche de carga.', '<ul><li>Bluetooth 5.3</li><li>20 horas</li></ul>', 'audifonos-inalambricos'),
	(203, 'Funda protectora Nova X1', 'Funda de silicona.', '', 'funda-nova-x1'),
	(301, 'Tablet Maya 10', 'Tablet de 10 pulgadas, 128 GB.', '<ul><li>Pantalla 10"</li><li>128 GB</li><li>Wi-Fi</li></ul>', 'maya-10');
INSERT INTO abie3_virtuemart_product_categories (virtuemart_product_id, virtuemart_category_id) VALUES
	(101, 21), (102, 21), (103, 21), (104, 21), (105, 21), (201, 22), (202, 22), (203, 22), (301, 25);
INSERT INTO abie3_virtuemart_product_medias (virtuemart_product_id, virtuemart_media_id) VALUES
	(101, 11), (102, 12), (103, 13), (104, 14), (105, 15), (201, 21), (202, 22), (203, 23), (301, 31);
INSERT INTO abie3_virtuemart_product_prices (virtuemart_product_id, product_price) VALUES
	(101, 1499), (102, 2999), (103, 4599), (104, 899), (105, 500), (201, 149), (202, 349), (203, 79), (301, 2199);

-- Offers: module 225 names the content categories; introtext begins with the image
INSERT INTO abie3_modules (id, title, params) VALUES
	(225, 'Ofertas app', '{"catid":[9,10],"show_front":"show","count":"10"}');
INSERT INTO abie3_content (asset_id, title, introtext, catid, state) VALUES
	(301, 'Nova X1 a precio especial', '<p><img src="images/ofertas/oferta_nova.jpg" alt="Nova X1" /></p><p>Precio especial por tiempo limitado.</p>', 9, 1),
	(302, 'Accesorios con 20% de descuento', '<p><img src="images/ofertas/oferta_accesorios.jpg" alt="Accesorios" /></p>', 9, 1),
	(303, 'Tablet Maya 10 en cuotas', '<p><img src="images/ofertas/oferta_tablet.jpg" alt="Maya 10" /></p>', 10, 1),
	(304, 'Oferta retirada', '<p><img src="images/ofertas/oferta_nova.jpg" alt="" /></p>', 9, 0),
	(305, 'Noticia de otra sección', '<p><img src="images/ofertas/oferta_nova.jpg" alt="" /></p>', 3, 1);

-- Stores: nine in Guatemala City and one in Quetzaltenango
INSERT INTO abie3_monte (nombre, direccion, latitud, logitud, palabras, ruta_imagen) VALUES
	('Tienda Zona 1', '6a. Avenida 9-20, Zona 1', '14.6407', '-90.5133', 'zona 1 centro sexta avenida', 'images/tiendas/tienda.png'),
	('Tienda Zona 4', 'Vía 5 1-23, Zona 4', '14.6215', '-90.5151', 'zona 4 cuatro grados norte', 'images/tiendas/tienda.png'),
	('Tienda Zona 9', '7a. Avenida 12-45, Zona 9', '14.6033', '-90.5160', 'zona 9 reforma', 'images/tiendas/tienda.png'),
	('Tienda Zona 10', 'Boulevard Los Próceres 24-69, Zona 10', '14.5927', '-90.5077', 'zona 10 zona viva proceres', 'images/tiendas/tienda.png'),
	('Tienda Zona 11', 'Calzada Roosevelt 22-43, Zona 11', '14.6226', '-90.5528', 'zona 11 roosevelt', 'images/tiendas/tienda.png'),
	('Tienda Zona 12', 'Avenida Petapa 34-10, Zona 12', '14.5804', '-90.5330', 'zona 12 petapa', 'images/tiendas/tienda.png'),
	('Tienda Zona 15', 'Boulevard Vista Hermosa 23-89, Zona 15', '14.5959', '-90.4870', 'zona 15 vista hermosa', 'images/tiendas/tienda.png'),
	('Tienda Zona 16', 'Boulevard Rafael Landívar 10-05, Zona 16', '14.6085', '-90.4747', 'zona 16 landivar', 'images/tiendas/tienda.png'),
	('Tienda Mixco', 'Calzada San Juan 14-06, Zona 7', '14.6352', '-90.5560', 'mixco zona 7 san juan', 'images/tiendas/tienda.png'),
	('Tienda Xela', '4a. Calle 12-30, Zona 1, Quetzaltenango', '14.8347', '-91.5180', 'xela quetzaltenango', 'images/tiendas/tienda.png');
