/*
 * Orders keys of the owning PayHelper's payMethods by their GoodsDetail priority, smallest first.
 */
package com.qualatec.securitypay;

import com.qualatec.securitypay.bean.GoodsDetail;

import java.util.Comparator;

final class PriorityComparator implements Comparator<Object> {
	private PayHelper owner = null;

	PriorityComparator(PayHelper owner) {
		this.owner = owner;
	}
	
	@Override
	public final int compare(Object lhs, Object rhs) {
		// Both arguments must be String keys that map to a GoodsDetail in payMethods.
		final String leftKey = (String) lhs;
		final String rightKey = (String) rhs;
		final GoodsDetail leftDetail = (GoodsDetail) this.owner.payMethods
				.get(leftKey);
		final GoodsDetail rightDetail = (GoodsDetail) this.owner.payMethods
				.get(rightKey);

		final int leftPriority = leftDetail.priority;
		final int rightPriority = rightDetail.priority;

		// For example, priorities 3 and 1 give 1, so the priority-1 key sorts first; equal
		// priorities give 0.
		if (leftPriority > rightPriority) {
			return 1;
		} else if (leftPriority < rightPriority) {
			return -1;
		} else {
			return 0;
		}
	}
}
