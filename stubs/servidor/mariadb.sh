#!/usr/bin/env bash
# Arranca MariaDB (base de la tienda para el servidor de reemplazo) y crea su usuario.
set -e
if ! mysqladmin -uroot status >/dev/null 2>&1; then
	service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
	for i in $(seq 1 30); do mysqladmin -uroot status >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot -e "CREATE USER IF NOT EXISTS 'ixlavex'@'localhost' IDENTIFIED BY 'ixlavex'; GRANT ALL ON conecti1_conection13.* TO 'ixlavex'@'localhost';"
