-- sys.db (R.raw.sys_data): car models, 4S stores, insurers, traffic authorities, violation query forms, driving restriction
PRAGMA user_version = 9;
-- BrandSort 1: common brand
CREATE TABLE carmodel(Brand TEXT, BrandSort INTEGER, BrandPingying TEXT, Factory TEXT, FactorySort INTEGER, Model TEXT);
INSERT INTO carmodel VALUES('奥迪', 1, 'aodi', '一汽奥迪', 1, '奥迪A4L');
INSERT INTO carmodel VALUES('奥迪', 1, 'aodi', '一汽奥迪', 1, '奥迪Q5');
INSERT INTO carmodel VALUES('大众', 1, 'dazhong', '一汽大众', 1, '速腾');
INSERT INTO carmodel VALUES('大众', 1, 'dazhong', '上海大众', 2, '帕萨特');
INSERT INTO carmodel VALUES('丰田', 1, 'fengtian', '一汽丰田', 1, '卡罗拉');
INSERT INTO carmodel VALUES('斯巴鲁', 2, 'sibalu', '斯巴鲁(进口)', 1, '森林人');
-- 4S stores: Area is the city name, AgentBrand the carmodel Factory
CREATE TABLE factory(Area TEXT, Name TEXT, DBName TEXT, AgentBrand TEXT);
INSERT INTO factory VALUES('北京', '北京一汽奥迪4S店', 'bj_audi_4s', '一汽奥迪');
INSERT INTO factory VALUES('北京', '北京一汽大众4S店', 'bj_vw_4s', '一汽大众');
INSERT INTO factory VALUES('上海', '上海大众4S店', 'sh_vw_4s', '上海大众');
CREATE TABLE insurancecompany(Id INTEGER, CompanyName TEXT, ServicePhoneNum TEXT);
INSERT INTO insurancecompany VALUES(1, '中国人保财险', '95518');
INSERT INTO insurancecompany VALUES(2, '中国平安', '95511');
INSERT INTO insurancecompany VALUES(3, '中国太平洋保险', '95500');
-- DrvRestrictDay: "year:list" per year, years joined by char(59), one entry per day of the year,
-- entries joined by ',', empty for no restriction
CREATE TABLE offencecity(CityId INTEGER, CityName TEXT, DrvRestrictDay TEXT);
INSERT INTO offencecity VALUES(1, '北京',
	'2026:' ||
	'4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,' ||
	',1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,' ||
	',1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,' ||
	'3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,' ||
	'5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,' ||
	'1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,' ||
	'3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,' ||
	',,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,' ||
	'2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,' ||
	'4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,' ||
	',1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,' ||
	'2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9' ||
	char(59) ||
	'2027:' ||
	'5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,' ||
	'1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,' ||
	'1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,' ||
	'4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,' ||
	',,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,' ||
	'2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,' ||
	'4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,' ||
	',1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,' ||
	'3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,' ||
	'5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,' ||
	'1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,' ||
	'3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0,,,1/6,2/7,3/8,4/9,5/0'
);
INSERT INTO offencecity VALUES(2, '上海', NULL);
-- Description is HTML shown in a WebView
CREATE TABLE trafficadminlist(CityId INTEGER, OrgName TEXT, Description TEXT);
INSERT INTO trafficadminlist VALUES(1, '北京市公安局公安交通管理局', '<h3>北京市公安局公安交通管理局</h3><p>地址：北京市东城区</p><p>电话：122</p><p>业务：交通违法处理、事故处理、驾驶证和机动车业务咨询</p>');
INSERT INTO trafficadminlist VALUES(1, '北京市交管局海淀交通支队', '<h3>北京市交管局海淀交通支队</h3><p>地址：北京市海淀区</p><p>电话：122</p><p>业务：交通违法处理</p>');
INSERT INTO trafficadminlist VALUES(1, '北京市交管局朝阳交通支队', '<h3>北京市交管局朝阳交通支队</h3><p>地址：北京市朝阳区</p><p>电话：122</p><p>业务：交通违法处理</p>');
INSERT INTO trafficadminlist VALUES(2, '上海市公安局交通警察总队', '<h3>上海市公安局交通警察总队</h3><p>地址：上海市黄浦区</p><p>电话：122</p><p>业务：交通违法处理、事故处理</p>');
INSERT INTO trafficadminlist VALUES(2, '上海市公安局交警总队车辆管理所', '<h3>上海市公安局交警总队车辆管理所</h3><p>地址：上海市长宁区</p><p>电话：122</p><p>业务：机动车登记、驾驶证业务</p>');
-- Read by position: city_name, description, plate_bound ("京:AB,津"), field_ids (violation_field ids), sort
CREATE TABLE violation_city(city_name TEXT, description TEXT, plate_bound TEXT, field_ids TEXT, sort INTEGER);
INSERT INTO violation_city VALUES('北京', '北京市交通违法查询，请输入发动机号和车辆注册日期。', '京:ABCEFGHJKLMNPQY', '1,3', 1);
INSERT INTO violation_city VALUES('上海', '上海市交通违法查询，请输入发动机号、车架号和查询密码。', '沪', '1,2,4', 2);
-- type 0 text, 1 date (yyyy-MM-dd), 2 password
CREATE TABLE violation_field(id INTEGER, name TEXT, json TEXT, type INTEGER);
INSERT INTO violation_field VALUES(1, '发动机号', 'EngineNumber', 0);
INSERT INTO violation_field VALUES(2, '车架号', 'CarCode', 0);
INSERT INTO violation_field VALUES(3, '注册日期', 'RegisterDate', 1);
INSERT INTO violation_field VALUES(4, '查询密码', 'Password', 2);
