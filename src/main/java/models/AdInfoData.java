/*
 * Concrete AdInfoImpl holding a platform, a unit id and an eCPM.
 */
package models;

final class AdInfoData extends AdInfoImpl {
    AdInfoData(String platform, String unitId, double ecpm) {
        super(platform, unitId, ecpm);
    }
}
