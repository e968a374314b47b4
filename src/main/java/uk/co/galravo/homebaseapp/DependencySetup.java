/*
 * Registers the wrapper implementations of IWLClient and IWLInvocationData with DI, so code such
 * as AuthenticationManager can fetch them with DI.get.
 */
package uk.co.galravo.homebaseapp;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLClient;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.di.impl.WrapperWLClient;
import uk.co.galravo.homebaseapp.di.impl.WrapperWLInvocationData;

/**
 * Binds the wrapper implementations into the DI container.
 * 
 */
public class DependencySetup {

    public static void setup() {
        DI.put(IWLClient.class, new WrapperWLClient());
        DI.put(IWLInvocationData.class, new WrapperWLInvocationData());
    }
}
