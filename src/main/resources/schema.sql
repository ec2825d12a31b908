CREATE TABLE IF NOT EXISTS customer (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    kind ENUM('PERSON', 'COMPANY') NOT NULL,
    referrer_id INT NULL,
    created DATETIME(3) NOT NULL,
    FOREIGN KEY (referrer_id) REFERENCES customer (id)
);

CREATE TABLE IF NOT EXISTS customer_address (
    id INT AUTO_INCREMENT PRIMARY KEY,
    customer_id INT NOT NULL,
    city VARCHAR(100) NOT NULL,
    FOREIGN KEY (customer_id) REFERENCES customer (id)
);

CREATE TABLE IF NOT EXISTS customer_company (
    id INT AUTO_INCREMENT PRIMARY KEY,
    customer_id INT NOT NULL UNIQUE,
    name VARCHAR(100) NOT NULL,
    FOREIGN KEY (customer_id) REFERENCES customer (id)
);
