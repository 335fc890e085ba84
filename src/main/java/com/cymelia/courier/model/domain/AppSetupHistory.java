/*
 * Entity holding a setup history entry's type, value and last update time; AppSetupType declares
 * one constant, AppSetup.
 */
package com.cymelia.courier.model.domain;

import com.prilero.androidshared.db.MMIDomainEntity;

import java.util.Date;

public class AppSetupHistory implements MMIDomainEntity<Object>{


	public AppSetupHistory() {
	}
	
	public Date lastUpdate;
	public String type;
	public String value;

	public enum AppSetupType{
		AppSetup("AppSetup");
		
		public String value; 
		
        private AppSetupType(String value){
            this.value = value;
        }
	}
}
