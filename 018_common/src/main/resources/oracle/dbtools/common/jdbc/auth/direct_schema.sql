-- Checks the schema of a direct connection. In: 1 the administrator role. Out, 1 for yes and 0 for
-- no: 2 the session holds the administrator role, 3 the user is one the database maintains itself.
declare
  l_admin_role varchar2(128) := ?;
  l_count number;
begin
  select count(*) into l_count from session_roles where role = l_admin_role;
  ? := sign(l_count);
  select count(*) into l_count from all_users where username = user and oracle_maintained = 'Y';
  ? := sign(l_count);
end;
