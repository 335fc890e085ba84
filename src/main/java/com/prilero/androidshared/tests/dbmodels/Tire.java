/*
 * Test entity holding only public id and name string fields.
 */
package com.prilero.androidshared.tests.dbmodels;

import com.prilero.androidshared.db.MMIDomainEntity;

public class Tire implements MMIDomainEntity<Object> {

    public String id;
    public String name;

}
