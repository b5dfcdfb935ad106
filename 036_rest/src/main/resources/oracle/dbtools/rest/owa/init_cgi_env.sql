declare
  l_names owa.vc_arr := :header_names;
  l_values owa.vc_arr := :header_values;
begin
  owa.init_cgi_env(:num_headers, l_names, l_values);
end;
