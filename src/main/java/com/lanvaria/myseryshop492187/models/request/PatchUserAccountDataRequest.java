/*
 * Gathers bank, phone, rut and mercado_pago_email values under the snake_case keys Gson uses for
 * them. Nothing here requires any field, so an unset one stays null. By default Gson leaves null
 * fields out of the output, so a request carries only the values that were set.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class PatchUserAccountDataRequest {
    @SerializedName("bank_name")
    String bankName;
    @SerializedName("bank_account_type")
    String bankAccountType;
    /**
     * Annotated with its own field name, so the key stays rut even if the Java field is renamed.
     */
    @SerializedName("rut")
    String rut;
    @SerializedName("bank_account_number")
    String bankAccountNumber;
    @SerializedName("phone_company")
    String phoneCompany;
    @SerializedName("cellphone")
    String cellphone;
    /**
     * The Java name clabe differs from the key bank_account_key it is sent under, so searching for
     * the JSON key will not find getClabe or setClabe.
     */
    @SerializedName("bank_account_key")
    String clabe;
    @SerializedName("mercado_pago_email")
    String mercadoPagoEmail;

    // Getters Setters

    public String getMercadoPagoEmail() {
        return mercadoPagoEmail;
    }

    public void setMercadoPagoEmail(String mercadoPagoEmail) {
        this.mercadoPagoEmail = mercadoPagoEmail;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccountType() {
        return bankAccountType;
    }

    public void setBankAccountType(String bankAccountType) {
        this.bankAccountType = bankAccountType;
    }

    public String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public String getPhoneCompany() {
        return phoneCompany;
    }

    public void setPhoneCompany(String phoneCompany) {
        this.phoneCompany = phoneCompany;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getClabe() {
        return clabe;
    }

    public void setClabe(String clabe) {
        this.clabe = clabe;
    }
}
