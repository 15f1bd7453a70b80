/*
 * Holds an account profile made of an admin flag and an optional country code, with value-based
 * equality, hashing and a readable string. The nested builder gathers the two values and hands
 * them to AccountProfileData, and it refuses to build until the admin flag has been set.
 */
package models;

abstract class AccountProfileImpl extends AccountProfile {
    private final boolean admin;
    private final String countryCode;

    AccountProfileImpl(boolean admin, String countryCode) {
        this.admin = admin;
        this.countryCode = countryCode;
    }

    @Override
    public boolean isAdmin() {
        return this.admin;
    }

    @Override
    public String getCountryCode() {
        return this.countryCode;
    }

    /**
     * Matches any AccountProfile, not only this class, by reading its getters; two null country
     * codes count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof AccountProfile) {
            AccountProfile that = (AccountProfile) obj;
            if (this.admin == that.isAdmin()) {
                String code = this.countryCode;
                if (code == null) {
                    if (that.getCountryCode() == null) {
                        return true;
                    }
                } else if (code.equals(that.getCountryCode())) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Multiplies by 1000003 and then XORs in admin, then repeats for countryCode, so equal
     * instances of this class hash alike; the 1231/1237 pair matches Boolean.hashCode and a null
     * code contributes 0.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        hash *= 1000003;
        hash ^= this.admin ? 1231 : 1237;
        hash *= 1000003;
        hash ^= this.countryCode == null ? 0 : this.countryCode.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "AccountProfile{" + "admin=" + this.admin + ", " + "countryCode=" + this.countryCode + "}";
    }

    static class AccountProfileImplBuilder extends AccountProfileBuilder {
        private String countryCode;
        /**
         * Boxed so that null means setAdmin was never called; countryCode may stay null.
         */
        private Boolean admin;

        AccountProfileImplBuilder() {
        }

        @Override
        public AccountProfileBuilder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        @Override
        public AccountProfileBuilder setAdmin(boolean admin) {
            this.admin = admin;
            return this;
        }

        @Override
        public AccountProfile build() {
            if (this.admin == null) {
                throw new IllegalStateException("Missing required properties:" + " admin");
            } else {
                return new AccountProfileData(this.admin, this.countryCode);
            }
        }
    }
}
