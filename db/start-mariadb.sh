#!/usr/bin/env bash
# Starts the local MariaDB server that the service and its tests use, and creates the database and
# user that src/main/resources/application.properties names. Installs Debian's mariadb-server
# when it is missing. Run as root.
set -euo pipefail

if ! command -v mariadbd >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi

if ! mariadb-admin ping --silent 2>/dev/null; then
    service mariadb start
fi

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS welvovel;
CREATE USER IF NOT EXISTS 'welvovel'@'localhost' IDENTIFIED BY 'welvovel';
GRANT ALL PRIVILEGES ON welvovel.* TO 'welvovel'@'localhost';
SQL
