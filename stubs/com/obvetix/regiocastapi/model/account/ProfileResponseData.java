// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.account;

import java.util.Map;

/** The user's profile. subscriptions maps favourite station ids to "true"/"false". */
public class ProfileResponseData {
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String street;
    private String zip;
    private String city;
    private String birthday;
    private String gender;
    private ProfileFlag newsletterFlag;
    private Map<String, String> subscriptions;

    public String getUserId() {
        return userId;
    }
    public String getFirstName() {
        return firstName;
    }
    public String getLastName() {
        return lastName;
    }
    public String getEmail() {
        return email;
    }
    public String getPhone() {
        return phone;
    }
    public String getStreet() {
        return street;
    }
    public String getZip() {
        return zip;
    }
    public String getCity() {
        return city;
    }
    public String getBirthday() {
        return birthday;
    }
    public String getGender() {
        return gender;
    }
    public ProfileFlag getNewsletterFlag() {
        return newsletterFlag;
    }
    public Map<String, String> getSubscriptions() {
        return subscriptions;
    }

    public String getId() {
        return userId;
    }

    public String getBirthDate() {
        return birthday;
    }

    public String getName() {
        return firstName;
    }
}
