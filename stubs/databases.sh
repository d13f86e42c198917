#!/usr/bin/env bash
# Stand-in for the databases the platform's users would connect to: installs what is missing
# (MariaDB, PostgreSQL, unixODBC and the PostgreSQL ODBC driver, from Debian's packages) and
# starts MariaDB and PostgreSQL on 127.0.0.1 with the test user and database. Idempotent.
# The tests read the same values from the settings rel.db.host, rel.db.user, rel.db.password,
# rel.db.name, rel.mysql.port and rel.pg.port (system properties), which default to these.
set -eu
DB_USER=${REL_DB_USER:-relt}
DB_PASSWORD=${REL_DB_PASSWORD:-relt}
DB_NAME=${REL_DB_NAME:-reltest}

need=""
for p in mariadb-server postgresql unixodbc-dev odbc-postgresql gcc; do
    dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"
done
if [ -n "$need" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi

# MariaDB on 127.0.0.1:3306
mysqladmin ping >/dev/null 2>&1 || service mariadb start >/dev/null
for i in $(seq 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS $DB_NAME;
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'127.0.0.1';
GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'localhost';
SQL

# PostgreSQL on 127.0.0.1:5432
version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q . || pg_createcluster "$version" main >/dev/null
cluster=$(pg_lsclusters -h | head -1 | awk '{print $1" "$2}')
pg_lsclusters -h | head -1 | grep -q online || pg_ctlcluster $cluster start
for i in $(seq 30); do su postgres -c "psql -qAtc 'select 1'" >/dev/null 2>&1 && break; sleep 1; done
su postgres -c "psql -qAt" <<SQL
DO \$\$ BEGIN
  IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = '$DB_USER') THEN
    CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASSWORD';
  END IF;
END \$\$;
SQL
su postgres -c "psql -qAtc \"SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'\"" | grep -q 1 \
    || su postgres -c "createdb -O $DB_USER $DB_NAME"
echo "databases ready: MariaDB 127.0.0.1:3306 and PostgreSQL 127.0.0.1:5432, database $DB_NAME, user $DB_USER"
