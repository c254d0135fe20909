package com.a.a.notification;

import com.onegravity.k10.Account2;

// Request code layout: offset from bit 12 upwards, account number from bit 4,
// the type's ordinal in the lowest bits.
enum NotificationType
{
   NEW_MAIL,
   FETCHING,
   FETCH_TIME_OR_FAILED,
   SENDING,
   SENT,
   SEND_FAILED,
   DELETE_INTENT,
   ACTION_DELETE,
   ACTION_DELETE_WEARABLE,
   ACTION_MARK_READ,
   ACTION_MARK_READ_WEARABLE,
   ACTION_REPLY,
   ACTION_REPLY_WEARABLE,
   CERTIFICATE_EXCEPTION_INCOMING,
   CERTIFICATE_EXCEPTION_OUTGOING;


   final int requestCode(Account2 account)
   {
      return computeRequestCode(account, 0L);
   }

   /**
    * Adding 1 keeps an offset of 0 apart from requestCode. Offset 0, account 1, SENT: (1 << 12) +
    * (1 << 4) + 4 = 4116.
    */
   final int requestCodeWithOffset(Account2 account, long offset)
   {
      return computeRequestCode(account, 1L + offset);
   }

   private int computeRequestCode(Account2 account, long offset)
   {
      // The offset is taken modulo 0xFFFFF before the shift. The 15 ordinals fit in 4 bits, and
      // account numbers must stay below 256 to stay clear of the offset bits.
      return ((int)(offset % 0xFFFFF) << 12) + (account.getAccountNumber() << 4) + this.ordinal();
   }
}
