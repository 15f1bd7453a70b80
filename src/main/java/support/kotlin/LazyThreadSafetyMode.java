package support.kotlin;

import support.enums.EnumEntryList;
import support.enums.EnumEntryLists;

public enum LazyThreadSafetyMode {
   SYNCHRONIZED,
   PUBLICATION,
   NONE;

   /**
    * The entry list is built once from values(), in declaration order.
    */
   private static final EnumEntryList entries = EnumEntryLists.create(values());
}
