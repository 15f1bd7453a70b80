/*
 * Holds the list of offer wall keys behind OfferWallInfo, with list-based equality, hashing and a
 * string form; the nested builder requires the list to be set before build() will create an
 * instance.
 */
package models;

import java.util.List;

final class OfferWallInfoImpl extends OfferWallInfo {
    private final List offerWallKeys;

    private OfferWallInfoImpl(List offerWallKeys) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // getOfferWallKeys, equals and hashCode.
        this.offerWallKeys = offerWallKeys;
    }

    @Override
    public List<OfferwallItem> getOfferWallKeys() {
        return this.offerWallKeys;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof OfferWallInfo) {
            OfferWallInfo that = (OfferWallInfo) obj;
            // List.equals compares elements pairwise in order, so the same keys in a different
            // order are not equal.
            return this.offerWallKeys.equals(that.getOfferWallKeys());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // For an empty list, whose hashCode is 1, the result is 1000003 ^ 1 = 1000002.
        int hash = 1;
        hash *= 1000003;
        hash ^= this.offerWallKeys.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "OfferWallInfo{" + "offerWallKeys=" + this.offerWallKeys + "}";
    }

    static final class OfferWallInfoImplBuilder extends OfferWallInfoBuilder {
        private List offerWallKeys;

        OfferWallInfoImplBuilder() {
        }

        @Override
        public OfferWallInfoBuilder setOfferWallKeys(List offerWallKeys) {
            if (offerWallKeys == null) {
                throw new NullPointerException("Null offerWallKeys");
            } else {
                this.offerWallKeys = offerWallKeys;
                return this;
            }
        }

        @Override
        public OfferWallInfo build() {
            if (this.offerWallKeys == null) {
                throw new IllegalStateException("Missing required properties:" + " offerWallKeys");
            } else {
                return new OfferWallInfoImpl(this.offerWallKeys);
            }
        }
    }
}
