/*
 * Holds one ad unit's platform, unit id and ecpm value as an immutable value object with
 * field-wise equality, hashing and a string form. The constructor and the builder's setters both
 * reject a null platform or unit id. The builder's build() hands the three values to AdInfoData
 * only once all of them have been set.
 */
package models;

abstract class AdInfoImpl extends AdUnit {
    private final String platform;
    private final String unitId;
    private final double ecpm;

    AdInfoImpl(String platform, String unitId, double ecpm) {
        if (platform == null) {
            throw new NullPointerException("Null platform");
        } else {
            this.platform = platform;
            if (unitId == null) {
                throw new NullPointerException("Null unitId");
            } else {
                this.unitId = unitId;
                this.ecpm = ecpm;
            }
        }
    }

    @Override
    public double getEcpm() {
        return this.ecpm;
    }

    @Override
    public String getPlatform() {
        return this.platform;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof AdUnit) {
            AdUnit that = (AdUnit) obj;
            // Compares ecpm by its raw bit pattern, so NaN equals NaN while 0.0 and -0.0 differ;
            // any mismatch in platform, unitId or ecpm yields false.
            return !this.platform.equals(that.getPlatform()) || !this.unitId.equals(that.getUnitId()) || Double.doubleToLongBits(this.ecpm) != Double.doubleToLongBits(that.getEcpm()) ? false : true;
        } else {
            return false;
        }
    }

    @Override
    public String getUnitId() {
        return this.unitId;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash *= 1000003;
        hash ^= this.platform.hashCode();
        hash *= 1000003;
        hash ^= this.unitId.hashCode();
        hash *= 1000003;
        // Folds the 64-bit ecpm bits into the int by XORing the high half onto the low half; the
        // compound ^= keeps only the low 32 bits, matching Double.hashCode.
        hash ^= Double.doubleToLongBits(this.ecpm) >>> 32 ^ Double.doubleToLongBits(this.ecpm);
        return hash;
    }

    @Override
    public String toString() {
        return "AdInfo{" + "platform=" + this.platform + ", " + "unitId=" + this.unitId + ", " + "ecpm=" + this.ecpm + "}";
    }

    static class AdInfoImplBuilder extends AdInfoBuilder {
        private String unitId;
        private String platform;
        /**
         * Boxed so that null marks an ecpm never set; a primitive default of 0.0 could not be told
         * apart from a real zero.
         */
        private Double ecpm;

        AdInfoImplBuilder() {
        }

        @Override
        public AdInfoBuilder setUnitId(String unitId) {
            if (unitId == null) {
                throw new NullPointerException("Null unitId");
            } else {
                this.unitId = unitId;
                return this;
            }
        }

        @Override
        public AdInfoBuilder setEcpm(double ecpm) {
            this.ecpm = ecpm;
            return this;
        }

        @Override
        public AdInfoBuilder setPlatform(String platform) {
            if (platform == null) {
                throw new NullPointerException("Null platform");
            } else {
                this.platform = platform;
                return this;
            }
        }

        @Override
        public AdUnit build() {
            if (this.platform != null && this.unitId != null && this.ecpm != null) {
                return new AdInfoData(this.platform, this.unitId, this.ecpm);
            } else {
                // Lists every unset property in the fixed order platform, unitId, ecpm; with only
                // unitId set the message is "Missing required properties: platform ecpm".
                StringBuilder missing = new StringBuilder();
                if (this.platform == null) {
                    missing.append(" platform");
                }

                if (this.unitId == null) {
                    missing.append(" unitId");
                }

                if (this.ecpm == null) {
                    missing.append(" ecpm");
                }

                throw new IllegalStateException("Missing required properties:" + missing);
            }
        }
    }
}
