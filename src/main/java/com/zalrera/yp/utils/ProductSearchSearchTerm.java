/*
 * Mutable holder for one suggestion string and a flag for whether it came from search history.
 */
package com.zalrera.yp.utils;

class ProductSearchSearchTerm {
   private String mStr;
   /**
    * Boxed, so setIsHistory(null) is allowed, and unboxing the result of getIsHistory() would then
    * throw.
    */
   private Boolean mIsHistory;

   public ProductSearchSearchTerm(String pStr, boolean pIsHistory) {
      super();
      this.mStr = pStr;
      this.mIsHistory = pIsHistory;
   }

   public String getStr() {
      return mStr;
   }

   public void setStr(String pStr) {
      this.mStr = pStr;
   }

   public Boolean getIsHistory() {
      return mIsHistory;
   }

   public void setIsHistory(Boolean pIsHistory) {
      this.mIsHistory = pIsHistory;
   }

}
