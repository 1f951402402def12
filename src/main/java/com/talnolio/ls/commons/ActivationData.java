package com.talnolio.ls.commons;

/**
 * Who activated this server: the names, e-mail and company of the activation license. All null
 * while the server is not activated.
 */
public class ActivationData {

    private final String firstName;
    private final String lastName;
    private final String email;
    private final String company;

    public ActivationData(String firstName, String lastName, String email, String company) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.company = company;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }
}
