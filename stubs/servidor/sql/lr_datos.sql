-- Stand-in for the LR database (SQL Server): seed data a run needs. Dates are relative to today.
-- Users: a CONECTION user with a VisaNet client (and a card in the VisaNet stand-in), one without, and a TWITTER user.
INSERT INTO USUARIOS (Email, Nombre, Contraseña, Numero, IMEI, Tipo, VisaNet) VALUES
	('cliente@correo.example', 'Carlos Pérez', 'clave123', '55551234', '000000000000000', 'CONECTION', '5001'),
	('maria@correo.example', 'María López', 'maria123', '55559876', '000000000000000', 'CONECTION', NULL),
	('ana@correo.example', 'Ana Ruiz', '', '', '', 'TWITTER', '5002');

-- Codigo = VirtueMart category id in the store database
INSERT INTO CATEGORIAS (Codigo, Nombre, UrlImagen) VALUES
	(21, 'Teléfonos', 'telefonos.png'),
	(22, 'Accesorios', 'accesorios.png'),
	(25, 'Tablets', 'tablets.png');

INSERT INTO COMENTARIOS (CodProducto, Usuario, Tipo, Estrellas, Titulo, Comentario, Fecha, Status) VALUES
	(101, 'cliente@correo.example', 'CONECTION', 5, 'Excelente', 'La batería dura todo el día.', DATEADD(DAY, -40, GETDATE()), 1),
	(101, 'maria@correo.example', 'CONECTION', 4, 'Muy bueno', 'Buena cámara por el precio.', DATEADD(DAY, -30, GETDATE()), 1),
	(101, 'ana@correo.example', 'TWITTER', 3, 'Cumple', 'Se calienta un poco con juegos.', DATEADD(DAY, -20, GETDATE()), 1),
	(101, 'cliente@correo.example', 'CONECTION', 5, 'Lo recomiendo', 'Segundo que compro, muy satisfecho.', DATEADD(DAY, -10, GETDATE()), 1),
	(101, 'maria@correo.example', 'CONECTION', 1, 'Pendiente', 'Comentario que espera aprobación.', DATEADD(DAY, -1, GETDATE()), 0),
	(102, 'maria@correo.example', 'CONECTION', 4, 'Gran pantalla', 'Colores muy vivos.', DATEADD(DAY, -15, GETDATE()), 1),
	(201, 'cliente@correo.example', 'CONECTION', 5, 'Carga rápido', 'En media hora al 80%.', DATEADD(DAY, -5, GETDATE()), 1);

-- Registration campaign 7, valid from a week ago to a month ahead
INSERT INTO PARAMETROS (CampañaPromoRegis, FechaDesdePromoRegis, FechaHastaPromoRegis) VALUES
	(7, DATEADD(DAY, -7, CURRENT_DATE), DATEADD(DAY, 30, CURRENT_DATE));

INSERT INTO PROMOCIONES (CodigoPromo, DescripPromo, Tipo, Campaña, Usuario, IMEI, FechaConsumida) VALUES
	('REG6-0009', 'Campaña anterior', 'REGISTRARSE', 6, NULL, NULL, NULL),
	('REG7-0000', '10% de descuento en tu primera compra', 'REGISTRARSE', 7, 'cliente@correo.example', '', DATEADD(DAY, -3, GETDATE())),
	('REG7-0001', '10% de descuento en tu primera compra', 'REGISTRARSE', 7, NULL, NULL, NULL),
	('REG7-0002', '10% de descuento en tu primera compra', 'REGISTRARSE', 7, NULL, NULL, NULL),
	('REG7-0003', '10% de descuento en tu primera compra', 'REGISTRARSE', 7, NULL, NULL, NULL),
	('REG7-0004', '10% de descuento en tu primera compra', 'REGISTRARSE', 7, NULL, NULL, NULL),
	('REG7-0005', '10% de descuento en tu primera compra', 'REGISTRARSE', 7, NULL, NULL, NULL);

-- Codigo = VirtueMart product id
INSERT INTO PROMOCIONES_PUNTUALES (Codigo, DescripPromo, FechaDesde, FechaHasta) VALUES
	(102, 'Solo hoy: llévate unos audífonos inalámbricos de regalo con tu Nova X2 Pro.', CURRENT_DATE, CURRENT_DATE),
	(103, 'Promoción vencida', DATEADD(DAY, -10, CURRENT_DATE), DATEADD(DAY, -1, CURRENT_DATE));

-- Past orders of the first user (5 days, 90 days and 400 days ago)
INSERT INTO PEDIDOS (IdPedido, Usuario, Tipo, Monto, Sucursal, Telefono, Email, MontoPago, Moneda, Respuesta, Fecha) VALUES
	('1001', 'cliente@correo.example', 'CONECTION', 1797.00, 'Tienda Zona 10', '55551234', 'cliente@correo.example', 1797.00, 'GTQ', 'AUT-1001', DATEADD(DAY, -5, GETDATE())),
	('1002', 'cliente@correo.example', 'CONECTION', 349.00, 'Tienda Zona 1', '55551234', 'cliente@correo.example', 349.00, 'GTQ', 'AUT-1002', DATEADD(DAY, -90, GETDATE())),
	('1003', 'cliente@correo.example', 'CONECTION', 899.00, 'Tienda Zona 4', '55551234', 'cliente@correo.example', 899.00, 'GTQ', 'AUT-1003', DATEADD(DAY, -400, GETDATE()));
INSERT INTO PEDIDOS_DET (IdPedido, CodProducto, Nombre, Precio, Cantidad, Categoria) VALUES
	('1001', 101, 'Teléfono Nova X1', 1499.00, 1, 21),
	('1001', 201, 'Cargador rápido USB-C', 149.00, 2, 22),
	('1002', 202, 'Audífonos inalámbricos', 349.00, 1, 22),
	('1003', 104, 'Teléfono Lite 3', 899.00, 1, 21);

-- Recommended apps (their image is imagenes/Apps/<Link>.png) and videos
INSERT INTO LINKS (Link, Descripcion, Tipo) VALUES
	('com.ejemplo.catalogo', 'Catálogo de la tienda', 'APP'),
	('com.ejemplo.recargas', 'Recargas y paquetes', 'APP'),
	('https://videos.example/nova-x1', 'Conoce el Nova X1', 'VIDEO'),
	('https://videos.example/andes-5g', 'Andes 5G en un minuto', 'VIDEO');
