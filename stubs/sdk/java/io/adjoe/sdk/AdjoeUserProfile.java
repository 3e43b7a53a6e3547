// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: the gender and birthday the app hands to init.
package io.adjoe.sdk;

import java.util.Date;

public class AdjoeUserProfile {

    private final String gender;
    private final Date birthday;

    public AdjoeUserProfile(String gender, Date birthday) {
        this.gender = gender;
        this.birthday = birthday;
    }

    public String a() {
        return gender;
    }

    public Date b() {
        return birthday;
    }
}
