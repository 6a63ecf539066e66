/* Stand-in for LeanCloud's query callback (com.avos.avoscloud), which no registry serves. */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
	public abstract void done(List<T> list, AVException e);
}
