declare
  l_patch varchar2(10);
begin
  begin
    execute immediate 'select value from ords_metadata.user_ords_properties where key = ''plsql.gateway.patching'''
      into l_patch;
  exception when others then
    l_patch := null;
  end;
  if l_patch is null then
    begin
      execute immediate 'select patch_applied from apex_release' into l_patch;
    exception when others then
      l_patch := 'N';
    end;
  end if;
  :patch := l_patch;
end;
