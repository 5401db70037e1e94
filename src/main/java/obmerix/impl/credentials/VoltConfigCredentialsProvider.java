/*
 * Registers a credentials provider under the id "voltConfig" whose only configuration parameter is
 * "alias". configure copies that property into the inherited mAlias field. newInstance hands out
 * fresh copies that hold no alias until configure is called.
 */
package obmerix.impl.credentials;

import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceCredentialsConfiguration;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.impl.BasicCredentialsProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of a credentials provider that is backed by the VoltConfig File.
 */
public class VoltConfigCredentialsProvider extends BasicCredentialsProvider {

    @Override
    public String getId() {
        return "voltConfig";
    }

    @Override
    public String getAuthenticationEndpoint(IUser pUser, IServiceCredentialsConfiguration pCredentialsConfiguration) {
        // This provider has no authentication endpoint, so it returns an empty string for every
        // user.
        return "";
    }

    @Override
    public Set<String> getConfigurationParameterNames() {
        Set<String> pp = new HashSet<String>();
        pp.add("alias");
        // Wrapped as unmodifiable so callers cannot change the parameter set; each call builds a
        // new set.
        return Collections.unmodifiableSet(pp);
    }

    @Override
    public void configure(IServiceDescription pServiceDesc,
            IServiceCredentialsConfiguration pCredentialsConfiguration, IUser pUser, Map<String, Object> pUserContext) {
        // Stored as returned, so a configuration that lacks the property leaves mAlias null.
        this.mAlias = pCredentialsConfiguration.getProperty("alias");
    }

    @Override
    public IServiceCredentialsProvider newInstance() {
        // The new instance shares no state with this one.
        return new VoltConfigCredentialsProvider();
    }

}
