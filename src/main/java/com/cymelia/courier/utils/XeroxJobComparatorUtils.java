/*
 * Orders jobs by lastModified from largest to smallest and puts jobs whose lastModified is null
 * ahead of all others; two null values compare equal.
 */
package com.cymelia.courier.utils;

import com.cymelia.courier.model.xerox.Job;

import java.util.Comparator;

public class XeroxJobComparatorUtils implements Comparator<Job> {

    @Override
    public int compare(Job job1, Job job2) {

        if(job1.lastModified==null && job2.lastModified==null){
            //equal
            return 0;
        }else if(job2.lastModified!=null && job1.lastModified==null){
            //job2 > job1
            return -1;
        }else if(job2.lastModified==null && job1.lastModified!=null){
            //job1 > job2
            return 1;
        }else{
            //Do normal comparision here
            return job2.lastModified.compareTo(job1.lastModified);
        }
    }
}
