/*
 * Orders recent recipients by lastAdded from largest to smallest and puts recipients whose
 * lastAdded is null ahead of all others; two null values compare equal.
 */
package com.cymelia.courier.utils;

import com.cymelia.courier.model.xerox.RecentRecipient;

import java.util.Comparator;

public class XeroxRecentRecipientComparatorUtils implements Comparator<RecentRecipient> {

    @Override
    public int compare(RecentRecipient destination1, RecentRecipient destination2) {

        if(destination1.lastAdded==null && destination2.lastAdded==null){
            //equal
            return 0;
        }else if(destination2.lastAdded!=null && destination1.lastAdded==null){
            //destination2 > destination1
            return -1;
        }else if(destination2.lastAdded==null && destination1.lastAdded!=null){
            //destinatino1 > destination2
            return 1;
        }else{
            //Do normal comparision here
            return destination2.lastAdded.compareTo(destination1.lastAdded);
        }
    }
}
