declare
  l_continue boolean := %%PRE_HOOK%%;
begin
  :continue := case when l_continue then 'true' else 'false' end;
  -- the hook function names no user and no roles of its own
  :user_identity := null;
  :user_roles := null;
end;
