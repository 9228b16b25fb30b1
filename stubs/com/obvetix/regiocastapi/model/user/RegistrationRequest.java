// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.user;

/** Registration form; birthday as dd.MM.yyyy, gender a code. */
public class RegistrationRequest {
    private String address;
    private String birthday;
    private String city;
    private String email;
    private String firstName;
    private String lastName;
    private String password;
    private String phone;
    private String zip;
    private Consent consent;
    private String gender;

    public RegistrationRequest(String address, String birthday, String city, String email, String firstName, String lastName, String password, String phone, String zip, Consent consent, String gender) {
        this.address = address;
        this.birthday = birthday;
        this.city = city;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
        this.phone = phone;
        this.zip = zip;
        this.consent = consent;
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
