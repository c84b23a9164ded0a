INSERT INTO dasc_realm (guid, name, sort_no) VALUES ('REALM-0001', '集团', 1);

INSERT INTO dasc_org (guid, name, full_name, org_type, parent_id, sort_no) VALUES ('ORG-0001', '总部', '集团总部', 1, NULL, 1);
INSERT INTO dasc_org (guid, name, full_name, org_type, parent_id, sort_no)
    VALUES ('ORG-0002', '分公司', '集团总部分公司', 1, (SELECT id FROM dasc_org WHERE guid = 'ORG-0001'), 2);
INSERT INTO dasc_realm_org (guid, realm_guid, org_guid) VALUES ('REALM-ORG-0001', 'REALM-0001', 'ORG-0001');
INSERT INTO dasc_realm_org (guid, realm_guid, org_guid) VALUES ('REALM-ORG-0002', 'REALM-0001', 'ORG-0002');

INSERT INTO dasc_user (guid, login_name, user_name, sort_no, realm_guid, state) VALUES ('USER-ADMIN', 'admin', '管理员', 1, 'REALM-0001', 1);
INSERT INTO dasc_user (guid, login_name, user_name, sort_no, realm_guid, state) VALUES ('USER-ZHANGSAN', 'zhangsan', '张三', 2, 'REALM-0001', 1);
INSERT INTO dasc_user (guid, login_name, user_name, sort_no, realm_guid, state) VALUES ('USER-LISI', 'lisi', '李四', 3, 'REALM-0001', 1);
INSERT INTO dasc_org_user (guid, org_guid, user_guid, role_guid) VALUES ('POST-0001', 'ORG-0001', 'USER-ADMIN', NULL);
INSERT INTO dasc_org_user (guid, org_guid, user_guid, role_guid) VALUES ('POST-0002', 'ORG-0001', 'USER-ZHANGSAN', NULL);
INSERT INTO dasc_org_user (guid, org_guid, user_guid, role_guid) VALUES ('POST-0003', 'ORG-0002', 'USER-LISI', NULL);

INSERT INTO dasc_app (guid, name, realm_guid, remark, sort_no) VALUES ('43972DD7-CF57-46AF-9D60-CED094C9E738', '安全管理', NULL, '授权服务自身的应用', 1);

INSERT INTO dasc_field_validate_definition (guid, entity_name, field_name, label, required, max_length) VALUES ('FVD-APP-NAME', '应用', 'name', '应用名称', TRUE, 64);
INSERT INTO dasc_field_validate_definition (guid, entity_name, field_name, label, required, max_length) VALUES ('FVD-FUNCTION-NAME', '功能', 'name', '功能名称', TRUE, 64);
INSERT INTO dasc_field_validate_definition (guid, entity_name, field_name, label, required, max_length) VALUES ('FVD-REALM-NAME', '域', 'name', '域名称', TRUE, 64);
INSERT INTO dasc_field_validate_definition (guid, entity_name, field_name, label, required, max_length) VALUES ('FVD-ROLE-NAME', '角色', 'roleName', '角色名称', TRUE, 64);
