/*
 * Holds the signed-up user's account details as a Sugar ORM row. Only user_id has a setter; the
 * other fields get their values when JSON is parsed and otherwise stay empty strings. Unlike the
 * other records, it has no PostDeserialize hook, so parsing alone does not store it.
 */
package ng.amebo.data;

import com.orm.SugarRecord;

/**
 * The signed-up user as the API returns it; ApiClient saves it and keeps its JSON as USER_PROFILE.
 */
public class UserProfile extends SugarRecord {
    String user_id = "";
    String full_name = "";
    String nick_name = "";
    String bio_summary = "";
    String gender = "";
    String date_of_birth = "";
    String email_address = "";
    String msisdn = "";

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getBio_summary() {
        return bio_summary;
    }

    public String getGender() {
        return gender;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getEmail_address() {
        return email_address;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
