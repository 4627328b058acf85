// Stand-in for the panel-cutting optimiser's model (Guillotine): a corner notch (coin 1 bottom-left, 2 bottom-right,
// 3 top-right, 4 top-left) of xdim x ydim mm.
package Guillotine;

public class OperationCoin extends OperationTree {
	private int coin;
	private double xdim, ydim;

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public void setXdim(double xdim) {
		this.xdim = xdim;
	}

	public void setYdim(double ydim) {
		this.ydim = ydim;
	}
}
