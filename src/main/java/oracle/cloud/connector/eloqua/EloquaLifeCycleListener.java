/*
 * Stops periodic syncing when the adapter unloads. From the invocation's session it cancels the
 * stored Timer and then runs the stored SyncTimerTask once more on the calling thread.
 */
package oracle.cloud.connector.eloqua;

import java.util.Timer;

import javax.resource.ResourceException;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.tip.adapter.api.LifecycleAware;

public class EloquaLifeCycleListener implements LifecycleAware{

	private CloudInvocationContext context = null;

	public EloquaLifeCycleListener(CloudInvocationContext context) {
		this.context = context;
	}
	
	@Override
	public void onLoad() throws ResourceException {

	}

	@Override
	public void onUnload() throws ResourceException {
		if(context.getSession() != null){
			Object timer = context.getSession().getSessionProperty(EloquaRuntimeConstants.ELOQUA_SESSION_TIMER);
			// Cancelling first stops further scheduled runs before the final manual run, and a
			// missing property is simply skipped.
			if(timer != null){
				((Timer)timer).cancel();
			}

			// Run one last sync before unloading
			Object task = context.getSession().getSessionProperty(EloquaRuntimeConstants.ELOQUA_SESSION_TIMER_TASK);
			if(task != null){
				((SyncTimerTask)task).run();
			}
		}
	}

}
