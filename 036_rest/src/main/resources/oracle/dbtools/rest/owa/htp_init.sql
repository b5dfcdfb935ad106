htp.init;
