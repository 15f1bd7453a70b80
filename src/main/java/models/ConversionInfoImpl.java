/*
 * Holds fifteen values, fourteen strings and a first-launch flag, as an immutable object that
 * compares, hashes and prints field by field. Instances come only from the nested builder: the
 * constructor is private, and build() calls it only after every property has been set. Each string
 * setter rejects null and build() rejects any unset property, so no field of a built instance is
 * ever null. That lets equals and hashCode call methods on every field without guarding. The
 * builder keeps its own mutable copies of the values, and each build() takes a snapshot of them.
 */
package models;

final class ConversionInfoImpl extends ConversionData {
    /**
     * Every field is assigned once in the constructor and, since instances come only from build(),
     * never holds null.
     */
    private final String adgroup;

    private final String adgroupId;

    private final String adset;

    private final String adsetId;

    private final String afSiteId;

    private final String afStatus;

    private final String agency;

    private final String campaign;

    private final String campaignId;

    /**
     * Times are stored as strings exactly as given; no parsing or format check happens here.
     */
    private final String clickTime;

    private final String httpReferrer;

    /**
     * Primitive here, while the builder keeps a boxed Boolean to detect an unset flag.
     */
    private final boolean isFirstLaunch;

    private final String installTime;

    private final String mediaSource;

    private final String retargetingConversionType;

    /**
     * Each getter returns the stored value directly; the fields are immutable strings and a
     * boolean, so callers cannot change this object through them.
     */
    @Override
    public String getAdgroup() {
        return this.adgroup;
    }

    @Override
    public String getAdgroupId() {
        return this.adgroupId;
    }

    @Override
    public String getAdset() {
        return this.adset;
    }

    @Override
    public String getAdsetId() {
        return this.adsetId;
    }

    @Override
    public String getAfSiteId() {
        return this.afSiteId;
    }

    @Override
    public String getAfStatus() {
        return this.afStatus;
    }

    @Override
    public String getAgency() {
        return this.agency;
    }

    @Override
    public String getCampaign() {
        return this.campaign;
    }

    @Override
    public String getCampaignId() {
        return this.campaignId;
    }

    @Override
    public String getClickTime() {
        return this.clickTime;
    }

    @Override
    public String getHttpReferrer() {
        return this.httpReferrer;
    }

    @Override
    public String getInstallTime() {
        return this.installTime;
    }

    @Override
    public String getMediaSource() {
        return this.mediaSource;
    }

    @Override
    public String getRetargetingConversionType() {
        return this.retargetingConversionType;
    }

    @Override
    public boolean isFirstLaunch() {
        return this.isFirstLaunch;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ConversionData) {
            final ConversionData other = (ConversionData) obj;
            // Accepts any ConversionData and compares its getters field by field in the order
            // afStatus, clickTime, installTime, adgroup through retargetingConversionType, then
            // isFirstLaunch; the chain stops at the first mismatch and returns false. If the other
            // object's getter returns null, String.equals gives false, so a null there never
            // matches. hashCode must cover the same fields, or equal objects could hash
            // differently.
            return !this.afStatus.equals(other.getAfStatus())
                    || !this.clickTime.equals(other.getClickTime())
                    || !this.installTime.equals(other.getInstallTime())
                    || !this.adgroup.equals(other.getAdgroup())
                    || !this.adgroupId.equals(other.getAdgroupId()) || !this.adset.equals(
                    other.getAdset()) || !this.adsetId.equals(other.getAdsetId())
                    || !this.campaign.equals(other.getCampaign()) || !this.campaignId.equals(
                    other.getCampaignId()) || !this.mediaSource.equals(other.getMediaSource())
                    || !this.afSiteId.equals(other.getAfSiteId()) || !this.agency.equals(
                    other.getAgency()) || !this.httpReferrer.equals(other.getHttpReferrer())
                    || !this.retargetingConversionType.equals(other.getRetargetingConversionType())
                    || this.isFirstLaunch != other.isFirstLaunch() ? false : true;
        } else {
            // Anything that is not a ConversionData, including null, is never equal.
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in the equals order, multiplies by 1000003 and then XORs
        // in that field's hash; int overflow simply wraps, as Java int arithmetic does. For
        // example, after the first multiply the hash is 1 * 1000003 = 1000003, and afStatus's hash
        // is then XORed in. The flag adds 1231 for true and 1237 for false, the values
        // Boolean.hashCode uses.
        int hash = 1;
        hash *= 1000003;
        hash ^= this.afStatus.hashCode();
        hash *= 1000003;
        hash ^= this.clickTime.hashCode();
        hash *= 1000003;
        hash ^= this.installTime.hashCode();
        hash *= 1000003;
        hash ^= this.adgroup.hashCode();
        hash *= 1000003;
        hash ^= this.adgroupId.hashCode();
        hash *= 1000003;
        hash ^= this.adset.hashCode();
        hash *= 1000003;
        hash ^= this.adsetId.hashCode();
        hash *= 1000003;
        hash ^= this.campaign.hashCode();
        hash *= 1000003;
        hash ^= this.campaignId.hashCode();
        hash *= 1000003;
        hash ^= this.mediaSource.hashCode();
        hash *= 1000003;
        hash ^= this.afSiteId.hashCode();
        hash *= 1000003;
        hash ^= this.agency.hashCode();
        hash *= 1000003;
        hash ^= this.httpReferrer.hashCode();
        hash *= 1000003;
        hash ^= this.retargetingConversionType.hashCode();
        hash *= 1000003;
        hash ^= this.isFirstLaunch ? 1231 : 1237;
        return hash;
    }

    @Override
    public String toString() {
        // Prints every field as name=value in the equals order under a fixed label that differs
        // from the class name, so logs show that label rather than ConversionInfoImpl.
        return "AppsFlyerConversion{" + "afStatus=" + this.afStatus + ", " + "clickTime=" + this.clickTime + ", " + "installTime=" + this.installTime + ", " + "adgroup=" + this.adgroup + ", " + "adgroupId=" + this.adgroupId + ", " + "adset=" + this.adset + ", " + "adsetId=" + this.adsetId + ", " + "campaign=" + this.campaign + ", " + "campaignId=" + this.campaignId + ", " + "mediaSource=" + this.mediaSource + ", " + "afSiteId=" + this.afSiteId + ", " + "agency=" + this.agency + ", " + "httpReferrer=" + this.httpReferrer + ", " + "retargetingConversionType=" + this.retargetingConversionType + ", " + "isFirstLaunch=" + this.isFirstLaunch + "}";
    }

    /**
     * Takes its fifteen values by position, in the same order as equals rather than the field
     * declaration order. Fourteen of them are plain strings, so swapping two arguments still
     * compiles and silently stores values in the wrong fields. Parameters adGroup, adGroupId,
     * adSet, adSetId, siteId and conversionType land in adgroup, adgroupId, adset, adsetId,
     * afSiteId and retargetingConversionType.
     */
    private ConversionInfoImpl(String afStatus, String clickTime, String installTime, String adGroup, String adGroupId, String adSet, String adSetId, String campaign, String campaignId, String mediaSource, String siteId, String agency, String httpReferrer, String conversionType, boolean isFirstLaunch) {
        this.afStatus = afStatus;
        this.clickTime = clickTime;
        this.installTime = installTime;
        this.adgroup = adGroup;
        this.adgroupId = adGroupId;
        this.adset = adSet;
        this.adsetId = adSetId;
        this.campaign = campaign;
        this.campaignId = campaignId;
        this.mediaSource = mediaSource;
        this.afSiteId = siteId;
        this.agency = agency;
        this.httpReferrer = httpReferrer;
        this.retargetingConversionType = conversionType;
        this.isFirstLaunch = isFirstLaunch;
    }

    /**
     * Collects the fifteen values through chained setters, each returning this builder. Every
     * string setter throws NullPointerException on null, so a field is either unset or holds a
     * non-null value, and calling a setter again replaces the earlier value. Nothing is validated
     * beyond null.
     */
    static final class ConversionInfoImplBuilder extends ConversionInfoBuilder {
        private String adgroup;

        private String adgroupId;

        private String adset;

        private String adsetId;

        private String afSiteId;

        private String afStatus;

        private String agency;

        private String campaign;

        private String campaignId;

        private String clickTime;

        private String httpReferrer;

        /**
         * Boxed so that null can mean setIsFirstLaunch was never called, since false is a valid
         * value.
         */
        private Boolean isFirstLaunch;

        private String installTime;

        private String mediaSource;

        private String retargetingConversionType;

        @Override
        public ConversionInfoBuilder setAdgroup(String adgroup) {
            // The exception message names the property, so a failing caller can tell which value
            // was null.
            if (adgroup == null) {
                throw new NullPointerException("Null adgroup");
            } else {
                this.adgroup = adgroup;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setAdgroupId(String adgroupId) {
            if (adgroupId == null) {
                throw new NullPointerException("Null adgroupId");
            } else {
                this.adgroupId = adgroupId;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setAdset(String adset) {
            if (adset == null) {
                throw new NullPointerException("Null adset");
            } else {
                this.adset = adset;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setAdsetId(String adsetId) {
            if (adsetId == null) {
                throw new NullPointerException("Null adsetId");
            } else {
                this.adsetId = adsetId;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setAfSiteId(String afSiteId) {
            if (afSiteId == null) {
                throw new NullPointerException("Null afSiteId");
            } else {
                this.afSiteId = afSiteId;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setAfStatus(String afStatus) {
            if (afStatus == null) {
                throw new NullPointerException("Null afStatus");
            } else {
                this.afStatus = afStatus;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setAgency(String agency) {
            if (agency == null) {
                throw new NullPointerException("Null agency");
            } else {
                this.agency = agency;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setCampaign(String campaign) {
            if (campaign == null) {
                throw new NullPointerException("Null campaign");
            } else {
                this.campaign = campaign;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setCampaignId(String campaignId) {
            if (campaignId == null) {
                throw new NullPointerException("Null campaignId");
            } else {
                this.campaignId = campaignId;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setClickTime(String clickTime) {
            if (clickTime == null) {
                throw new NullPointerException("Null clickTime");
            } else {
                this.clickTime = clickTime;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setHttpReferrer(String httpReferrer) {
            if (httpReferrer == null) {
                throw new NullPointerException("Null httpReferrer");
            } else {
                this.httpReferrer = httpReferrer;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setIsFirstLaunch(boolean isFirstLaunch) {
            // Takes a primitive, so this setter cannot fail; once it is called, the flag counts as
            // set even when the value is false.
            this.isFirstLaunch = isFirstLaunch;
            return this;
        }

        @Override
        public ConversionInfoBuilder setInstallTime(String installTime) {
            if (installTime == null) {
                throw new NullPointerException("Null installTime");
            } else {
                this.installTime = installTime;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setMediaSource(String mediaSource) {
            if (mediaSource == null) {
                throw new NullPointerException("Null mediaSource");
            } else {
                this.mediaSource = mediaSource;
                return this;
            }
        }

        @Override
        public ConversionInfoBuilder setRetargetingConversionType(String conversionType) {
            // The parameter is named conversionType, but the message uses the property name
            // retargetingConversionType, matching the field and build()'s missing-property list.
            if (conversionType == null) {
                throw new NullPointerException("Null retargetingConversionType");
            } else {
                this.retargetingConversionType = conversionType;
                return this;
            }
        }

        @Override
        public ConversionData build() {
            // Copies each property into a local before checking, so the check and the constructor
            // call see the same values.
            final String afStatus = this.afStatus;
            final String clickTime = this.clickTime;
            final String installTime = this.installTime;
            final String adGroup = this.adgroup;
            final String adGroupId = this.adgroupId;
            final String adSet = this.adset;
            final String adSetId = this.adsetId;
            final String campaign = this.campaign;
            final String campaignId = this.campaignId;
            final String mediaSource = this.mediaSource;
            final String siteId = this.afSiteId;
            final String agency = this.agency;
            final String httpReferrer = this.httpReferrer;
            final String conversionType = this.retargetingConversionType;
            final Boolean isFirstLaunch = this.isFirstLaunch;
            // Builds only when all fifteen values are present; the Boolean flag is unboxed for the
            // constructor's boolean parameter, and the null check means that unboxing cannot
            // throw.
            if (afStatus != null && clickTime != null && installTime != null && adGroup != null && adGroupId != null && adSet != null && adSetId != null && campaign != null && campaignId != null && mediaSource != null && siteId != null && agency != null && httpReferrer != null && conversionType != null && isFirstLaunch != null) {
                // Each successful call creates a new instance, so two builds from one builder give
                // objects that are equal but not identical.
                return new ConversionInfoImpl(afStatus, clickTime, installTime, adGroup, adGroupId, adSet, adSetId, campaign, campaignId, mediaSource, siteId, agency, httpReferrer, conversionType, isFirstLaunch);
            } else {
                // Otherwise reports every missing property, not just the first, each prefixed by a
                // space in the constructor's order; for example, with everything set except
                // clickTime and agency the message reads "Missing required properties: clickTime
                // agency".
                StringBuilder sb = new StringBuilder();
                if (this.afStatus == null) {
                    sb.append(" afStatus");
                }
                if (this.clickTime == null) {
                    sb.append(" clickTime");
                }
                if (this.installTime == null) {
                    sb.append(" installTime");
                }
                if (this.adgroup == null) {
                    sb.append(" adgroup");
                }
                if (this.adgroupId == null) {
                    sb.append(" adgroupId");
                }
                if (this.adset == null) {
                    sb.append(" adset");
                }
                if (this.adsetId == null) {
                    sb.append(" adsetId");
                }
                if (this.campaign == null) {
                    sb.append(" campaign");
                }
                if (this.campaignId == null) {
                    sb.append(" campaignId");
                }
                if (this.mediaSource == null) {
                    sb.append(" mediaSource");
                }
                if (this.afSiteId == null) {
                    sb.append(" afSiteId");
                }
                if (this.agency == null) {
                    sb.append(" agency");
                }
                if (this.httpReferrer == null) {
                    sb.append(" httpReferrer");
                }
                if (this.retargetingConversionType == null) {
                    sb.append(" retargetingConversionType");
                }
                if (this.isFirstLaunch == null) {
                    sb.append(" isFirstLaunch");
                }
                // A failed build leaves the builder unchanged, so the caller may set the missing
                // values and call build() again.
                throw new IllegalStateException("Missing required properties:" + sb);
            }
        }
    }
}
