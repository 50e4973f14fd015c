CREATE TABLE province(provinceid INTEGER, provincename TEXT);
