-- Base (1.0.0) database of a company. Updates.upgradeSchema brings it to the current version.

CREATE TABLE version (id INTEGER PRIMARY KEY AUTOINCREMENT, version VARCHAR NOT NULL, year VARCHAR NOT NULL);

CREATE TABLE config (id INTEGER PRIMARY KEY AUTOINCREMENT, config_id INTEGER NOT NULL, key VARCHAR NOT NULL, value VARCHAR);

CREATE TABLE currencies (id INTEGER PRIMARY KEY AUTOINCREMENT, currency_symbol VARCHAR NOT NULL, currency_name VARCHAR NOT NULL, is_used BOOLEAN);

CREATE TABLE states (id INTEGER PRIMARY KEY AUTOINCREMENT, state VARCHAR, county VARCHAR, city VARCHAR, country VARCHAR);

CREATE TABLE company_details (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR NOT NULL, address VARCHAR, zip VARCHAR, city VARCHAR,
    email VARCHAR, telephone VARCHAR, website VARCHAR, logo VARCHAR, state_id INTEGER, currency_id INTEGER);

CREATE TABLE taxes (id INTEGER PRIMARY KEY AUTOINCREMENT, tax_name VARCHAR NOT NULL, tax_percentage VARCHAR NOT NULL, is_default_tax BOOLEAN,
    deleted VARCHAR DEFAULT 'n' NOT NULL);

CREATE TABLE products (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR NOT NULL, description VARCHAR, measuring_unit VARCHAR,
    price VARCHAR NOT NULL, has_tax_included BOOLEAN, tax_id INTEGER, deleted VARCHAR DEFAULT 'n' NOT NULL);

CREATE TABLE clients (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR NOT NULL, code VARCHAR, email VARCHAR, telephone VARCHAR, contact VARCHAR,
    billing_address VARCHAR, billing_zip VARCHAR, billing_city VARCHAR, shipping_address VARCHAR, shipping_zip VARCHAR, shipping_city VARCHAR,
    billing_state_id INTEGER, shipping_state_id INTEGER, details VARCHAR, deleted VARCHAR DEFAULT 'n' NOT NULL);

CREATE TABLE invoices (id INTEGER PRIMARY KEY AUTOINCREMENT, number VARCHAR NOT NULL, issue_date VARCHAR NOT NULL, due_date VARCHAR,
    company_details_id INTEGER, client_id INTEGER REFERENCES clients(id), client_name VARCHAR NOT NULL, client_code VARCHAR, client_email VARCHAR,
    client_telephone VARCHAR, client_contact VARCHAR, client_billing_address VARCHAR, client_billing_zip VARCHAR, client_billing_city VARCHAR,
    client_shipping_address VARCHAR, client_shipping_zip VARCHAR, client_shipping_city VARCHAR, is_paid BOOLEAN, is_draft BOOLEAN,
    total_no_tax VARCHAR, total_tax VARCHAR, total_all VARCHAR, internal_notes VARCHAR, invoice_notes VARCHAR,
    deleted VARCHAR DEFAULT 'n' NOT NULL, client_billing_state_id INTEGER, client_shipping_state_id INTEGER);

CREATE TABLE invoice_products (id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER REFERENCES products(id), invoice_id INTEGER, name VARCHAR NOT NULL,
    description VARCHAR, measuring_unit VARCHAR, price VARCHAR NOT NULL, quantity VARCHAR NOT NULL, has_tax_included BOOLEAN, tax_id INTEGER,
    total_no_tax VARCHAR, total_tax VARCHAR, total_all VARCHAR, is_discount BOOLEAN, discount_percentage INTEGER NOT NULL);

INSERT INTO version (id, version, year) VALUES (1, '1.1.0.0', '2013');

INSERT INTO currencies (id, currency_symbol, currency_name) VALUES (151, 'USD', 'United States dollar');

INSERT INTO config (config_id, key, value) VALUES
    (1, 'version', '1'),
    (1, 'page_results', '20'),
    (1, 'ic', ''),
    (1, 'last_backup', ''),
    (1, 'port', '8090'),
    (1, 'server', 'localhost'),
    (1, 'paranoid', 'false'),
    (1, 'accept_ip', ''),
    (1, 'show_bottom_help', 'true'),
    (1, 'smtp_host', ''),
    (1, 'smtp_port', '25'),
    (1, 'smtp_user', ''),
    (1, 'smtp_pass', ''),
    (1, 'smtp_tls', 'false'),
    (1, 'subject', '#document type# #document number# - #document total#'),
    (1, 'message', 'Dear #client contact#,

Please find attached #document type# #document number# for #client name#, issued on #issue date#.
Total: #document total#
Due date: #due date#

#PayPal payment link#

Thank you for your business!'),
    (1, 'ask_products', 'true'),
    (1, 'save_products', 'true'),
    (1, 'last_color', 'E58B00'),
    (1, 'last_page_size', '1'),
    (1, 'last_mail', ''),
    (1, 'tips', 'true');
