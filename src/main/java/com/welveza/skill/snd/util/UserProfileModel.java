/*
 * A single, lazily created instance holds the user's profile, balances, game and state
 * permissions, favourite numbers, page options, the winners list and a nested bank-account record,
 * and every screen reads and writes it through getUserProfileModelObj. Setters store the reference
 * they are given without a null check, so passing null replaces the empty default and the matching
 * getter then returns null. The list, JSON and nested-object getters return the stored object
 * itself rather than a copy, so a caller that adds to or edits what it gets changes the state
 * every other screen sees. Tests reset the instance by clearing its static field through
 * reflection.
 */
package com.welveza.skill.snd.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile, account and app options, in one instance shared by the whole app. Strings,
 * lists and JSON values start empty, since screens read them before the server has answered.
 */
public class UserProfileModel {

    /**
     * Null until the first getUserProfileModelObj call. AppTestBase sets it back to null before
     * each test, so the next call builds an instance with all the defaults below.
     */
    private static UserProfileModel userProfileModelObj;

    private String mobileNumber = "";
    private boolean userRegistered = false;
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String gender = "";
    private String dateOfBirth = "";
    private String addressLine1 = "";
    private String addressLine2 = "";
    private String pincode = "";
    private String city = "";
    private String state = "";
    private boolean addressVerified = false;
    private boolean mpinSet = false;
    private String param7 = "";
    /**
     * The three balances and the minimum recharge amount are doubles that start at 0.0; nothing in
     * this class relates one balance to another or checks its sign.
     */
    private double walletBalance = 0.0;
    private double depositedBalance = 0.0;
    private double withdrawableBalance = 0.0;
    private double minRechargeAmt = 0.0;
    private String getAppMobileNo = "";
    /**
     * Each list starts as an empty ArrayList, so a screen can iterate or call contains() before
     * the server has answered without a null check.
     */
    private List<Integer> allowedGamesList = new ArrayList<>();
    private List<String> allowedStatesList = new ArrayList<>();
    private List<Integer> favNumList = new ArrayList<>();
    /**
     * An empty JSONObject here means every key is missing, which by the rule on getOfflineOptions
     * keeps the terms, FAQ and about-us pages online until the server sends options.
     */
    private JSONObject offlineOptions = new JSONObject();
    private boolean downloadAllow = false;
    private JSONArray wnrsJsonArr = new JSONArray();
    private String profileImgBase64 = "";
    /**
     * A fresh UserAccountInfo, so the getBankName().isEmpty() style of check works before any
     * account data arrives.
     */
    private UserAccountInfo userAccountInfo = new UserAccountInfo();

    /**
     * Private, so getUserProfileModelObj is the only way to obtain an instance.
     */
    private UserProfileModel() {
    }

    /**
     * Creates the instance on the first call and returns that same object on each later call,
     * until the static field is set back to null.
     */
    public static UserProfileModel getUserProfileModelObj() {
        if (userProfileModelObj == null) {
            userProfileModelObj = new UserProfileModel();
        }
        return userProfileModelObj;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isUserRegistered() {
        return userRegistered;
    }

    public void setUserRegistered(boolean userRegistered) {
        this.userRegistered = userRegistered;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAddressVerified(boolean addressVerified) {
        this.addressVerified = addressVerified;
    }

    public void setMpinSet(boolean mpinSet) {
        this.mpinSet = mpinSet;
    }

    public String getParam7() {
        return param7;
    }

    public void setParam7(String param7) {
        this.param7 = param7;
    }

    public void setWalletBalance(double walletBalance) {
        this.walletBalance = walletBalance;
    }

    public void setDepositedBalance(double depositedBalance) {
        this.depositedBalance = depositedBalance;
    }

    public void setWithdrawableBalance(double withdrawableBalance) {
        this.withdrawableBalance = withdrawableBalance;
    }

    public void setMinRechargeAmt(double minRechargeAmt) {
        this.minRechargeAmt = minRechargeAmt;
    }

    public void setGetAppMobileNo(String getAppMobileNo) {
        this.getAppMobileNo = getAppMobileNo;
    }

    /**
     * The live list: adding a code here changes what every other reader of the shared instance
     * sees.
     */
    public List<Integer> getAllowedGamesList() {
        return allowedGamesList;
    }

    /**
     * Replaces the list reference; any copy that a caller took earlier from the getter keeps
     * pointing at the old list.
     */
    public void setAllowedGamesList(List<Integer> allowedGamesList) {
        this.allowedGamesList = allowedGamesList;
    }

    public List<String> getAllowedStatesList() {
        return allowedStatesList;
    }

    public void setAllowedStatesList(List<String> allowedStatesList) {
        this.allowedStatesList = allowedStatesList;
    }

    public List<Integer> getFavNumList() {
        return favNumList;
    }

    public void setFavNumList(List<Integer> favNumList) {
        this.favNumList = favNumList;
    }

    /**
     * The server's offlineOptions, keyed "terms", "faqs" and "about_us": a missing key or "1" keeps
     * that page online, any other value lets its cached copy be shown.
     */
    public JSONObject getOfflineOptions() {
        // Returns the stored object itself, so a put on it changes the options for every later
        // reader.
        return offlineOptions;
    }

    /**
     * Stores the server's object as given; keys it lacks are treated as online pages, per the
     * getter's rule.
     */
    public void setOfflineOptions(JSONObject offlineOptions) {
        this.offlineOptions = offlineOptions;
    }

    public boolean getDownloadAllow() {
        return downloadAllow;
    }

    public void setDownloadAllow(boolean downloadAllow) {
        this.downloadAllow = downloadAllow;
    }

    public JSONArray getWnrsJsonArr() {
        return wnrsJsonArr;
    }

    public void setWnrsJsonArr(JSONArray wnrsJsonArr) {
        this.wnrsJsonArr = wnrsJsonArr;
    }

    public String getProfileImgBase64() {
        return profileImgBase64;
    }

    /**
     * The nested record itself, so its setters change the shared profile directly.
     */
    public UserAccountInfo getUserAccountInfo() {
        return userAccountInfo;
    }

    /**
     * Replaces the whole record; fields not set on the new object keep that object's own defaults
     * of "" and false.
     */
    public void setUserAccountInfo(UserAccountInfo userAccountInfo) {
        this.userAccountInfo = userAccountInfo;
    }

    /**
     * The user's bank account and Aadhaar details.
     */
    public static class UserAccountInfo {
        /**
         * Strings start as "" and the two verified flags as false, the same as the outer class's
         * defaults.
         */
        private String nameOnBankAcc = "";
        private String bankName = "";
        private String accountNumber = "";
        private String bankIfsc = "";
        private String adhaarNumber = "";
        private boolean accountVerified = false;
        private boolean adhaarVerified = false;

        public void setNameOnBankAcc(String nameOnBankAcc) {
            this.nameOnBankAcc = nameOnBankAcc;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public String getBankIfsc() {
            return bankIfsc;
        }

        public void setBankIfsc(String bankIfsc) {
            this.bankIfsc = bankIfsc;
        }

        public String getAdhaarNumber() {
            return adhaarNumber;
        }

        public void setAdhaarNumber(String adhaarNumber) {
            this.adhaarNumber = adhaarNumber;
        }

        public void setAccountVerified(boolean accountVerified) {
            this.accountVerified = accountVerified;
        }

        public void setAdhaarVerified(boolean adhaarVerified) {
            this.adhaarVerified = adhaarVerified;
        }
    }
}
