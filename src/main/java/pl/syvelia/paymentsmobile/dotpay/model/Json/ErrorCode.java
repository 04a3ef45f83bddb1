/*
 * Holds an error's code and detail text. equals and hashCode are null-safe and use both fields.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

public class ErrorCode {
    private String detail;
    private String error_code;

    public String getDetail(){
        return this.detail;
    }

    public String getErrorCode(){
        return this.error_code;
    }

    public void setDetail(String detail){
        this.detail = detail;
    }

    public void setErrorCode(String error_code){
        this.error_code = error_code;
    }

    public String toString(){
        return "ErrorCode{error_code='"+this.error_code+'\''+", detail='"+this.detail+'\''+'}';
    }

    /**
     * Two ErrorCodes are equal when both error_code and detail match, with null equal only to
     * null. The isEqual flag covers just the case of a null detail against a non-null one, and
     * there it gives false.
     */
    public boolean equals(Object o){
        boolean isEqual = true;
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        ErrorCode errorCode = (ErrorCode) o;
        if (this.error_code == null) {
            if (errorCode.error_code != null) {
                return false;
            }
        } else if (!this.error_code.equals(errorCode.error_code)) {
            return false;
        }
        if (this.detail == null) {
            if (errorCode.detail != null) {
                isEqual = false;
            }
        } else if (!this.detail.equals(errorCode.detail)) {
            return false;
        }
        return isEqual;
    }

    /**
     * Multiplies the error_code hash by 31 and adds the detail hash, with nulls as 0, so two
     * all-null codes hash to 0.
     */
    public int hashCode(){
        int detailHash = 0;
        int hashCode = (this.error_code == null ? 0 : this.error_code.hashCode()) * 31;
        if (this.detail != null) {
            detailHash = this.detail.hashCode();
        }
        return hashCode + detailHash;
    }
}
