declare
  l_ctx dbms_mle.context_handle_t := dbms_mle.create_context({{#env_name}}environment => {{env_name}}{{/env_name}});
  l_status number := 200;
  l_content_type clob;
  l_body clob;
begin
  dbms_mle.export_to_mle(l_ctx, 'l_current_user', :l_current_user);
  dbms_mle.export_to_mle(l_ctx, 'l_offset', :l_offset);
  dbms_mle.export_to_mle(l_ctx, 'l_limit', :l_limit);
  dbms_mle.export_to_mle(l_ctx, 'l_content_type', :l_content_type);
  dbms_mle.export_to_mle(l_ctx, 'l_uri', :l_uri);
  dbms_mle.export_to_mle(l_ctx, 'l_ords_body', :l_ords_body);
  dbms_mle.export_to_mle(l_ctx, 'l_ords_qparams', :l_ords_qparams);
  dbms_mle.export_to_mle(l_ctx, 'l_ords_uriparams', :l_ords_uriparams);
  dbms_mle.eval(l_ctx, '{{language}}', :l_ords_source);
  dbms_mle.import_from_mle(l_ctx, 'l_status_out', l_status);
  dbms_mle.import_from_mle(l_ctx, 'l_content_type_out', l_content_type);
  dbms_mle.import_from_mle(l_ctx, 'l_body_out', l_body);
  dbms_mle.drop_context(l_ctx);
  :l_status_out := l_status;
  :l_content_type_out := l_content_type;
  :l_body_out := l_body;
  :l_ords_std_out := null;
  :l_ords_js_error_stack := null;
exception when others then
  dbms_mle.drop_context(l_ctx);
  :l_status_out := 500;
  :l_ords_js_error_stack := sqlerrm;
end;
