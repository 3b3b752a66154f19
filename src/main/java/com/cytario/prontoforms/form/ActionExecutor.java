/*
 * Base class for form actions: each holds one target wrapper, fixed at construction, and applies
 * its change to that target through execute.
 */
package com.cytario.prontoforms.form;

import com.cytario.forms.AbstractWrapper;

public abstract class ActionExecutor<AW extends AbstractWrapper> {
	private final AW mTarget;

	public ActionExecutor(AW target) {
		mTarget = target;
	}
	
	public AW getTargetWrapper() {
		return mTarget;
	}
	
	abstract boolean changesAnswer();
	public abstract void execute();
}
