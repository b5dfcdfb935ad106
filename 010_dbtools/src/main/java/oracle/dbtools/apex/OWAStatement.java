/*
 * Holds the fixed PL/SQL blocks run against the database for an OWA request, each built once as a
 * Statement with named, typed bind parameters and exposed through an enum constant. Touching any
 * constant initializes the enum, which loads the nested holder and so builds every statement at
 * once. The SQL itself implies an order of calls. The init blocks set up the CGI environment and
 * reset the HTP buffer. The GET_PAGE blocks then drain that buffer and report whether wpg_docload
 * holds a file. The download blocks fetch that file's content.
 */
package oracle.dbtools.apex;

import java.io.InputStream;
import java.io.Reader;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementsProvider;
import oracle.jdbc.OracleBfile;

/**
 * Collection of prepared statements to use when talking with OWA.
 */
public enum OWAStatement {
    /**
     * Binds the file as an OracleBfile, which the block opens with dbms_lob.fileopen before
     * returning it so the caller can read it straight away.
     */
    DOWNLOAD_BFILE(Statements.DOWNLOAD_BFILE_STMT),
    /**
     * Binds the download BLOB as an InputStream OUT parameter instead of a LOB locator type.
     */
    DOWNLOAD_BLOB(Statements.DOWNLOAD_BLOB_STMT),
    GET_PAGE(Statements.GET_PAGE_STMT),
    /**
     * Returns the same six OUT parameters as GET_PAGE, but apex_appid and apex_pageid always come
     * back null because the lookup block is left out.
     */
    GET_PAGE_WITHOUT_APEX_ID(Statements.GET_PAGE_WITHOUT_APEX_ID_STMT),
    /**
     * INIT and INIT_APEX are built from the same SQL with the same three IN parameters, so they
     * behave the same.
     */
    INIT(Statements.INIT_STMT),
    INIT_APEX(Statements.INIT_APEX_STMT),
    SAVE_COOKIE(Statements.SAVE_COOKIE_STMT),
    /**
     * The INIT_OUT variants run the same setup as INIT and also report a patch flag. The debug
     * variant additionally returns the database session id.
     */
    INIT_OUT(Statements.INIT_OUT_STMT),
    INIT_OUT_DEBUG(Statements.INIT_OUT_STMT_DEBUG);

    private final Statement stmt;
    /**
     * Computed once in the constructor from Statement.encode(stmt), so text() hands back the same
     * string on every call without encoding again.
     */
    private final transient String text;

    private OWAStatement(Statement stmt) {
        this.stmt = stmt;
        text = Statement.encode(stmt);
    }

    public Statement stmt() {
        return stmt;
    }

    public String text() {
        return text;
    }

    /**
     * Static holder whose fields are built when OWAStatement first initializes, because every enum
     * constant reads one of them.
     */
    private static final class Statements {
        private static final String DOWNLOAD_BFILE_SQL = "declare l_bfile bfile; begin wpg_docload.get_download_bfile(p_bfile=>l_bfile); dbms_lob.fileopen(l_bfile); :content := l_bfile; end;";
        private static final Statement DOWNLOAD_BFILE_STMT = StatementsProvider.getInstance().call().append(DOWNLOAD_BFILE_SQL)
                .parameter("content", OracleBfile.class, ParameterAccess.OUT).build();
        
        private static final String DOWNLOAD_BLOB_SQL = "begin wpg_docload.get_download_blob(p_blob=>:content); end;";
        private static final Statement DOWNLOAD_BLOB_STMT = StatementsProvider.getInstance().call().append(DOWNLOAD_BLOB_SQL)
                .parameter("content", InputStream.class, ParameterAccess.OUT).build();

        /**
         * Drains the HTP buffer into a varchar2 buffer of at most 32766 bytes. When the next line
         * would overflow the buffer, it spills the buffer to a temporary CLOB and restarts the
         * buffer with that line. For example, with 32000 bytes buffered and a 1000-byte line
         * arriving, 33000 exceeds 32766, so the 32000 bytes go to the CLOB and the buffer becomes
         * the 1000-byte line. On the first line lengthb of the null buffer yields null, the
         * comparison is not true, and the line is simply concatenated. Once the CLOB is used, the
         * tail is flushed into it and text is set empty. If binding text raises value_error, the
         * buffer goes to the CLOB instead. lob is null when no CLOB was created.
         */
        private static final String GET_PAGE_INFO_SQL = 
                "declare\n" + 
                " nlns        number := 99999999999;\n" +
                " l_clob      CLOB;\n" +
                " lines       htp.htbuf_arr;\n" + 
                " l_buff      varchar2(32767);\n" + 
                " l_clob_init boolean:= false;\n" + 
                " l_file      varchar2(5);\n" + 
                " l_doc_info  varchar2(1000);\n" + 
                " l_app_id    varchar2(16) := null;\n" +
                " l_page_id   varchar2(16) := null;\n" +
                " l_sql       varchar2(4000);\n" +
                "begin\n" + 
                " OWA.GET_PAGE(lines, nlns);\n" + 
                " if (nlns > 1) then\n" + 
                "  for i in 1..nlns loop\n" + 
                "   if (length(lines(i)) > 0) then\n" + 
                "    if ((lengthb(l_buff) + lengthb(lines(i)))  > 32766) then\n" + 
                "     if (NOT l_clob_init) then\n" + 
                "      dbms_lob.createtemporary(l_clob, TRUE);\n" + 
                "      dbms_lob.open(l_clob, dbms_lob.lob_readwrite);\n" + 
                "      l_clob_init:=true;\n" + 
                "     end if;\n" + 
                "     dbms_lob.writeappend(l_clob,length2(l_buff),l_buff);\n" + 
                "     l_buff := lines(i);\n" + 
                "    else\n" + 
                "     l_buff := l_buff || lines(i);\n" + 
                "    end if;\n" + 
                "   end if;\n" + 
                "  end loop;\n" + 
                " end if;\n" + 
                " if (l_clob_init) then\n" + 
                "  dbms_lob.writeappend(l_clob,length2(l_buff),l_buff);\n" + 
                "  l_buff := '';\n" + 
                " end if;\n" + 
                " begin\n" + 
                "  :text := l_buff;\n" +
                " exception when value_error then\n" + 
                "  if (not l_clob_init) then\n" + 
                "   dbms_lob.createtemporary(l_clob, true);\n" + 
                "   dbms_lob.open(l_clob, dbms_lob.lob_readwrite);\n" + 
                "   l_clob_init:=true;\n" + 
                "  end if;\n" + 
                "  dbms_lob.writeappend(l_clob,length2(l_buff),l_buff);\n" + 
                " end;\n" + 
                " :lob := l_clob;\n" + 
                " if (wpg_docload.is_file_download) then\n" + 
                "  l_file:='TRUE';\n" + 
                "  wpg_docload.get_download_file(l_doc_info);\n" + 
                " else\n" + 
                "  l_file := 'FALSE';\n" + 
                " end if;\n" + 
                " :is_file := l_file;\n" +
                " :doc_info := l_doc_info;\n";
        /**
         * Runs the wwv_flow lookup through execute immediate, so the block still compiles and runs
         * where that package is absent. Any error is swallowed and both ids stay null.
         */
        private static final String GET_PAGE_APP_ID_SQL = 
                " -- get APEX application and page id if present (for logging)\n" +
                " begin\n" +
                "  l_sql := 'begin :app_id := wwv_flow.g_flow_id; :page_id := wwv_flow.g_flow_step_id; end;';\n" +
                "  execute immediate l_sql using out l_app_id, out l_page_id;\n" +
                " exception when others then\n" +
                "  null;\n" +
                " end;\n";
        /**
         * Shared tail that closes the block, so both page variants bind apex_appid and
         * apex_pageid.
         */
        private static final String GET_PAGE_END_SQL = 
                " :apex_appid := l_app_id;\n" +
                " :apex_pageid := l_page_id;\n" +
                "end;";
        /**
         * The full variant splices the id lookup between the page-draining body and the closing
         * tail.
         */
        private static final String GET_PAGE_SQL = GET_PAGE_INFO_SQL + GET_PAGE_APP_ID_SQL + GET_PAGE_END_SQL;
        /**
         * Both page statements go through buildGetPageStatement because their blocks bind the same
         * six OUT names.
         */
        private static final Statement GET_PAGE_STMT = buildGetPageStatement(GET_PAGE_SQL);
        
        private static final String GET_PAGE_WITHOUT_APEX_ID_SQL = GET_PAGE_INFO_SQL + GET_PAGE_END_SQL;
        private static final Statement GET_PAGE_WITHOUT_APEX_ID_STMT = buildGetPageStatement(GET_PAGE_WITHOUT_APEX_ID_SQL);

        /**
         * Copies the header name and value arrays into owa.vc_arr locals and passes them with the
         * header count to owa.init_cgi_env. It then resets the HTP buffer and sets its line length
         * before any page output is generated.
         */
        private static final String INIT_SQL = "declare\n" + 
                " nm owa.vc_arr := :header_names;\n" + 
                " vl owa.vc_arr := :header_values;\n" + 
                "begin\n" + 
                " owa.init_cgi_env( :num_headers, nm, vl );\n" + 
                " htp.init;\n" + 
                " htp.HTBUF_LEN := 63;\n" + 
                "end;";
        /**
         * The parameter names match the :num_headers, :header_names and :header_values binds in
         * INIT_SQL. The count is passed separately from the two arrays.
         */
        private static final Statement INIT_STMT = StatementsProvider.getInstance().call().append(INIT_SQL)
                .parameter("num_headers", Integer.class, ParameterAccess.IN)
                .parameter("header_names", String[].class, ParameterAccess.IN)
                .parameter("header_values", String[].class, ParameterAccess.IN)
                .build();
        
        private static final Statement INIT_APEX_STMT = StatementsProvider.getInstance().call().append(INIT_SQL)
                .parameter("num_headers", Integer.class, ParameterAccess.IN)
                .parameter("header_names", String[].class, ParameterAccess.IN)
                .parameter("header_values", String[].class, ParameterAccess.IN)
                .build();

        /**
         * A single IN string is passed to the ords_http_write package. Nothing is returned.
         */
        private static final String SAVE_COOKIE_SQL = "begin ords_metadata.ords_http_write.save_secure_cookie(p_cookie => :cookie); end;";
        private static final Statement SAVE_COOKIE_STMT = StatementsProvider.getInstance().call().append(SAVE_COOKIE_SQL)
                .parameter("cookie", String.class, ParameterAccess.IN)
                .build();
        
        /**
         * After the same setup as INIT, the patch value is chosen in three stages. First it reads
         * plsql.gateway.patching and plsql.gateway.version from the ORDS properties through
         * dynamic SQL, ignoring any error. If that leaves the patch null, because the query failed
         * or the property is missing or empty, it resolves APEX_RELEASE and reads patch_applied.
         * If resolving or reading raises an error, the patch becomes 'N'. So the result is the
         * property, else patch_applied, else 'N'.
         */
        private static final String INIT_OUT_SQL = 
                "DECLARE\n" +
                "    NM         OWA.VC_ARR := :HEADER_NAMES;\n" +
                "    VL         OWA.VC_ARR := :HEADER_VALUES;\n" +
                "    L_PATCH    VARCHAR2(10) := null;\n" +
                "    L_VERSION  VARCHAR2(100) := null;\n" +
                "    SCHEMA     VARCHAR2(30);\n" +
                "    PART1      VARCHAR2(30);\n" +
                "    PART2      VARCHAR2(30);\n" +
                "    DBLINK     VARCHAR2(30);\n" +
                "    PART1_TYPE NUMBER(10);\n" +
                "    OBJECT_NUM NUMBER(10);\n" +
                "BEGIN\n" +
                "    OWA.INIT_CGI_ENV(:NUM_HEADERS, NM, VL);\n" +
                "    HTP.INIT;\n" +
                "    HTP.HTBUF_LEN := 63;\n" +
                " \n" +
                "  --CHECK THE SCHEMA OVERRIDE FOR PL/SQL GATEWAY APPLICATION DETAILS\n" +
                "  DECLARE\n" +
                "    GATEWAY_DETAILS VARCHAR2(2000) := q'[ SELECT    \n" +
                "                                    (SELECT VALUE FROM ORDS_METADATA.USER_ORDS_PROPERTIES WHERE KEY = 'plsql.gateway.patching') as patchingValue, \n" +
                "                                    (SELECT VALUE FROM ORDS_METADATA.USER_ORDS_PROPERTIES WHERE KEY = 'plsql.gateway.version') as versionValue \n" +
                "                                    FROM dual]';\n" +
                "  BEGIN\n" +
                "    BEGIN\n" +
                "       EXECUTE IMMEDIATE GATEWAY_DETAILS INTO L_PATCH, L_VERSION;\n" +
                "    EXCEPTION\n" +
                "       WHEN OTHERS THEN\n" +
                "           -- ignore exception and leave l_patch as null so fallback is executed\n" +
                "           NULL;\n" +
                "    END;\n" +
                " \n" +
                "    IF L_PATCH IS NULL THEN\n" +
                "    -- L_PATCH  IS NULL, EITHER AN OLDER VERSION OF APEX IS PRESENT OR APEX IS NOT INSTALLED\n" +
                "    -- CHECK IF APEX PRESENT\n" +
                "      DECLARE\n" +
                "        L_SQL VARCHAR2(200) := 'select patch_applied from apex_release';\n" +
                "      BEGIN\n" +
                "        DBMS_UTILITY.NAME_RESOLVE('APEX_RELEASE', 0, SCHEMA, PART1, PART2, DBLINK, PART1_TYPE, OBJECT_NUM);\n" +
                "        EXECUTE IMMEDIATE L_SQL INTO L_PATCH;\n" +
                "      EXCEPTION\n" +
                "        WHEN OTHERS THEN\n" +
                "        -- Could not access apex_release. Default l_patch to 'N' so it's still served \n" +
                "          L_PATCH :='N';\n" +
                "      END;\n" +
                "    END IF;\n" +
                "  END;\n" +
                "    :PATCH := L_PATCH;\n" +
                "    :VERSION :=L_VERSION; \n" +
                "END;";
        /**
         * Identical to INIT_OUT_SQL except that it also assigns sys_context('USERENV','SID') to
         * :sid right after the HTP setup.
         */
        private static final String INIT_OUT_SQL_DEBUG = 
                "DECLARE\n" +
                "    NM         OWA.VC_ARR := :HEADER_NAMES;\n" +
                "    VL         OWA.VC_ARR := :HEADER_VALUES;\n" +
                "    L_PATCH    VARCHAR2(10) := null;\n" +
                "    L_VERSION  VARCHAR2(100) := null;\n" +
                "    SCHEMA     VARCHAR2(30);\n" +
                "    PART1      VARCHAR2(30);\n" +
                "    PART2      VARCHAR2(30);\n" +
                "    DBLINK     VARCHAR2(30);\n" +
                "    PART1_TYPE NUMBER(10);\n" +
                "    OBJECT_NUM NUMBER(10);\n" +
                "BEGIN\n" +
                "    OWA.INIT_CGI_ENV(:NUM_HEADERS, NM, VL);\n" +
                "    HTP.INIT;\n" +
                "    HTP.HTBUF_LEN := 63;\n"+
                "    :sid := sys_context('USERENV','SID');\n" +
                " \n" +
                "  --CHECK THE SCHEMA OVERRIDE FOR PL/SQL GATEWAY APPLICATION DETAILS\n" +
                "  DECLARE\n" +
                "    GATEWAY_DETAILS VARCHAR2(2000) := q'[ SELECT    \n" +
                "                                    (SELECT VALUE FROM ORDS_METADATA.USER_ORDS_PROPERTIES WHERE KEY = 'plsql.gateway.patching') as patchingValue, \n" +
                "                                    (SELECT VALUE FROM ORDS_METADATA.USER_ORDS_PROPERTIES WHERE KEY = 'plsql.gateway.version') as versionValue \n" +
                "                                    FROM dual]';\n" +
                "  BEGIN\n" +
                "    BEGIN\n" +
                "       EXECUTE IMMEDIATE GATEWAY_DETAILS INTO L_PATCH, L_VERSION;\n" +
                "    EXCEPTION\n" +
                "       WHEN OTHERS THEN\n" +
                "           -- ignore exception and leave l_patch as null so fallback is executed\n" +
                "           NULL;\n" +
                "    END;\n" +
                " \n" +
                "    IF L_PATCH IS NULL THEN\n" +
                "    -- L_PATCH  IS NULL, EITHER AN OLDER VERSION OF APEX IS PRESENT OR APEX IS NOT INSTALLED\n" +
                "    -- CHECK IF APEX PRESENT\n" +
                "      DECLARE\n" +
                "        L_SQL VARCHAR2(200) := 'select patch_applied from apex_release';\n" +
                "      BEGIN\n" +
                "        DBMS_UTILITY.NAME_RESOLVE('APEX_RELEASE', 0, SCHEMA, PART1, PART2, DBLINK, PART1_TYPE, OBJECT_NUM);\n" +
                "        EXECUTE IMMEDIATE L_SQL INTO L_PATCH;\n" +
                "      EXCEPTION\n" +
                "        WHEN OTHERS THEN\n" +
                "        -- Could not access apex_release. Default l_patch to 'N' so it's still served \n" +
                "          L_PATCH :='N';\n" +
                "      END;\n" +
                "    END IF;\n" +
                "  END;\n" +
                "    :PATCH := L_PATCH;\n" +
                "    :VERSION :=L_VERSION; \n" +
                "END;";
        
        /**
         * Declares the three inputs and the patch output for INIT_OUT_SQL.
         */
        private static final Statement INIT_OUT_STMT = StatementsProvider.getInstance().call().append(INIT_OUT_SQL) 
                .parameter("num_headers", Integer.class, ParameterAccess.IN)
                .parameter("header_names", String[].class, ParameterAccess.IN)
                .parameter("header_values", String[].class, ParameterAccess.IN)
                .parameter("patch", String.class, ParameterAccess.OUT)
                .build();
        
        /**
         * Like INIT_OUT_STMT, with an extra String OUT named sid for the session id the debug
         * block assigns.
         */
        private static final Statement INIT_OUT_STMT_DEBUG = StatementsProvider.getInstance().call().append(INIT_OUT_SQL_DEBUG)
                .parameter("num_headers", Integer.class, ParameterAccess.IN)
                .parameter("header_names", String[].class, ParameterAccess.IN)
                .parameter("header_values", String[].class, ParameterAccess.IN)
                .parameter("sid", String.class, ParameterAccess.OUT)
                .parameter("patch", String.class, ParameterAccess.OUT)
                .build();

        /**
         * Builds a call over the given PL/SQL with the six OUT parameters that both page blocks
         * assign. text and lob carry the page body, with lob bound as a Reader. is_file carries
         * the string 'TRUE' or 'FALSE', not a boolean. doc_info holds the download descriptor from
         * wpg_docload.
         */
        private static Statement buildGetPageStatement(String pageSQL) {
            return StatementsProvider.getInstance().call().append(pageSQL)
                    .parameter("text", String.class, ParameterAccess.OUT)
                    .parameter("lob", Reader.class, ParameterAccess.OUT)
                    .parameter("is_file", String.class, ParameterAccess.OUT)
                    .parameter("doc_info", String.class, ParameterAccess.OUT)
                    .parameter("apex_appid", String.class, ParameterAccess.OUT)
                    .parameter("apex_pageid", String.class, ParameterAccess.OUT)
                    .build();
        }
    }
}
