declare
  l_lines htp.htbuf_arr;
  l_count number := 99999999;
  l_page clob;
  l_doc_info varchar2(1000);
begin
  owa.get_page(l_lines, l_count);
  dbms_lob.createtemporary(l_page, true);
  for i in 1 .. l_count loop
    if length(l_lines(i)) > 0 then
      dbms_lob.writeappend(l_page, length(l_lines(i)), l_lines(i));
    end if;
  end loop;
  :text := null;
  :lob := l_page;
  if wpg_docload.is_file_download then
    wpg_docload.get_download_file(l_doc_info);
    :is_file := 'TRUE';
  else
    :is_file := 'FALSE';
  end if;
  :doc_info := l_doc_info;
  :apex_appid := null;
  :apex_pageid := null;
end;
