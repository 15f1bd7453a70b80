/*
 * Concrete AccountProfileImpl holding an admin flag and a country code.
 */
package models;

final class AccountProfileData extends AccountProfileImpl {
    AccountProfileData(boolean admin, String countryCode) {
        super(admin, countryCode);
    }
}
