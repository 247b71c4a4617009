// Stand-in for the Oracle SOA adapter framework's lifecycle listener interface.
package oracle.tip.adapter.api;

import javax.resource.ResourceException;

public interface LifecycleAware {

	void onLoad() throws ResourceException;

	void onUnload() throws ResourceException;
}
