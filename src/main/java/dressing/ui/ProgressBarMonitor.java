/*
 * One shared IProgressMonitor instance drives one static progress bar; setTasks and advance are
 * shortcuts to it. Each change updates the state under the monitor's lock, then refresh takes a
 * snapshot under the same lock and applies it on the bar's display thread, directly when already
 * there, otherwise through asyncExec. Before setProgressBar is called only the state changes;
 * setProgressBar then pushes the current state.
 */
package dressing.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

// drives the main window's progress bar from any thread (the bar is updated on the SWT thread)
public class ProgressBarMonitor implements IProgressMonitor {
	private static final ProgressBarMonitor MONITOR = new ProgressBarMonitor();
	private static volatile ProgressBar progressBar;

	private int total = 1;
	private double worked;
	private String taskName = "";
	private String subTaskName = "";
	/**
	 * Volatile and read without the lock; beginTask resets it.
	 */
	private volatile boolean canceled;

	public static void setProgressBar(ProgressBar bar) {
		progressBar = bar;
		MONITOR.refresh();
	}

	public static void setTasks(int count) {
		MONITOR.beginTask("", count);
	}

	public static void advance(int steps) {
		MONITOR.worked(steps);
	}

	@Override
	public void beginTask(String name, int totalWork) {
		synchronized (this) {
			// At least 1, so the bar's maximum is never 0; a totalWork of 0 or less gives 1.
			total = Math.max(1, totalWork);
			worked = 0;
			taskName = name == null ? "" : name;
			subTaskName = "";
			canceled = false;
		}
		refresh();
	}

	@Override
	public void done() {
		synchronized (this) {
			worked = total;
		}
		refresh();
	}

	@Override
	public void internalWorked(double work) {
		synchronized (this) {
			// Clamped: 8 of 10 done plus 5 gives 10.
			worked = Math.min(total, worked + work);
		}
		refresh();
	}

	@Override
	public void worked(int work) {
		internalWorked(work);
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void setCanceled(boolean value) {
		canceled = value;
	}

	@Override
	public void setTaskName(String name) {
		synchronized (this) {
			taskName = name == null ? "" : name;
		}
		refresh();
	}

	@Override
	public void subTask(String name) {
		synchronized (this) {
			subTaskName = name == null ? "" : name;
		}
		refresh();
	}

	private void refresh() {
		ProgressBar bar = progressBar;
		if (bar == null || bar.isDisposed())
			return;
		final int max;
		final int selection;
		final String tip;
		synchronized (this) {
			max = total;
			// Math.round rounds half up: 2.5 shows as 3.
			selection = (int) Math.round(worked);
			tip = subTaskName.isEmpty() ? taskName : taskName + " : " + subTaskName;
		}
		Runnable update = () -> {
			// Checked again because the bar may be disposed between asyncExec and this run.
			if (!bar.isDisposed()) {
				bar.setMaximum(max);
				bar.setSelection(selection);
				bar.setToolTipText(tip.isEmpty() ? null : tip);
			}
		};
		Display display = bar.getDisplay();
		if (display.getThread() == Thread.currentThread())
			update.run();
		else
			display.asyncExec(update);
	}
}
