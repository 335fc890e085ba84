/*
 * Setup step that AppSetupBuilder runs when no setup record exists.
 */
package com.cymelia.courier.builder;

public interface MMIAppSetupBuilder {

    public void execute();
}
