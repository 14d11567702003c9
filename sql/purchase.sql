-- the table that jrxml/Purchase.jrxml reads, with the row that /print/test prints
CREATE TABLE IF NOT EXISTS purchase (
	pu_code varchar(20) PRIMARY KEY,
	pu_date date,
	pu_vendor varchar(100),
	pu_amount numeric(12, 2)
);
INSERT INTO purchase VALUES ('MP160800017', '2016-08-15', 'Evrarex', 1280.50) ON CONFLICT DO NOTHING;
