-- Checks the schema of the connection. In: 1 the AutoREST role of the schema, 2 the administrator
-- role. Out, 1 for yes and 0 for no: 3 the schema is REST enabled, 4 the AutoREST role exists,
-- 5 the session holds the administrator role, 6 the user is one the database maintains itself,
-- 7 and 8 the session holds the administrator role and the database has the VECTOR type.
declare
  l_autorest_role varchar2(255) := ?;
  l_admin_role varchar2(128) := ?;
  l_count number;
begin
  select count(*) into l_count from ords_metadata.ords_schemas
   where parsing_schema = sys_context('USERENV', 'CURRENT_SCHEMA') and status = 'ENABLED';
  ? := sign(l_count);
  select count(*) into l_count from ords_metadata.user_ords_roles where name = l_autorest_role;
  ? := sign(l_count);
  select count(*) into l_count from session_roles where role = l_admin_role;
  ? := sign(l_count);
  select count(*) into l_count from all_users where username = user and oracle_maintained = 'Y';
  ? := sign(l_count);
  select count(*) into l_count from session_roles where role = l_admin_role;
  ? := sign(l_count);
  ? := case when dbms_db_version.version >= 23 then 1 else 0 end;
end;
