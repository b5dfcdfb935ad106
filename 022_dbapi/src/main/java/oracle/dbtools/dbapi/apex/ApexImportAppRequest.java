/*
 * Holds an application import request whose only own field is the uploaded file's media type,
 * which the Builder checks against four accepted types when it is set. Jackson fills it through
 * the Builder's set-prefixed methods, and the two type checks let callers branch on zip or
 * APEX-language uploads.
 */
package oracle.dbtools.dbapi.apex;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UnsupportedMediaTypeException;

@JsonDeserialize(
        builder = ApexImportAppRequest.Builder.class
)
public class ApexImportAppRequest extends ApexApplicationRequest {

    private final String fileType;

    public final static String APPLICATION_SQL = "application/sql";

    public final static String APPLICATION_XSQL = "application/x-sql";

    public final static String APPLICATION_APEX = "application/apex";

    public final static String APPLICATION_ZIP = "application/zip";

    public ApexImportAppRequest(Builder builder) {
        super(builder);
        fileType = builder.fileType;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * Case-insensitive, so "Application/ZIP" counts; a null type, left when setFileType was never
     * called, gives false.
     */
    public boolean isZipFileType() {
        return APPLICATION_ZIP.equalsIgnoreCase(fileType);
    }

    public boolean isAPEXLangFileType() { return APPLICATION_APEX.equalsIgnoreCase(fileType);}

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder extends ApexApplicationRequest.Builder<Builder> {

        private String fileType;

        public Builder(ApexImportAppRequest request) {
            super(request);
            this.fileType = request.getFileType();
        }
        public Builder(){

        }

        /**
         * Null or any other type, for example "text/plain", throws UnsupportedMediaTypeException
         * with no reasons; accepted values keep their original casing.
         */
        public Builder setFileType(String fileType) {
            if (APPLICATION_SQL.equalsIgnoreCase(fileType) || APPLICATION_ZIP.equalsIgnoreCase(fileType) || APPLICATION_XSQL.equalsIgnoreCase(fileType)|| APPLICATION_APEX.equalsIgnoreCase(fileType)) {
                this.fileType = fileType;
                return this;
            }
            throw new UnsupportedMediaTypeException(new Reason[0]);
        }

        @Override
        public ApexImportAppRequest build() {
            return new ApexImportAppRequest(this);
        }
    }
}
