package jp.lanmezo.android.prcm.adapter;

import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class LoopFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{
	/**
	 * getCount exposes the real items repeated this many times. Starting at getCenterPosition
	 * leaves about 50 loops of room to swipe either way.
	 */
	private static final int NUMBER_OF_LOOPS = 100;
	private boolean ignoreAllItems = false;
	private SparseBooleanArray ignoredItems = null;
	
	public LoopFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	/**
	 * Same value as PagerAdapter.POSITION_NONE.
	 */
	private static final int POSITION_NONE = -2;
	
	abstract public int getRealCount();
	
	abstract public Fragment getFragment(Position position);
	
	abstract public String getPageTitle(Position position);
	
	/**
	 * Returns the fake position in the middle of all loops for the given real position.
	 */
	public Position getCenterPosition(int real)
	{
		// center is realCount × 50, which is always a multiple of realCount, so fake % realCount
		// gives back real. For example, 5 items, real 2: center 250, fake 252.
		int center = (getRealCount() * NUMBER_OF_LOOPS) / 2;
		int fake = center + real;
		return new Position(fake, real);
	}
	
	/**
	 * Only while a data set change is in progress, destroys each real item once.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		if (ignoreAllItems)
		{
			Position p = positionFakeToReal(position);
			// Many fake positions share one real index in the base class, so each real index is
			// destroyed at most once per change.
			if (!ignoredItems.get(p.real, false))
			{
				ignoredItems.put(p.real, true);
				super.destroyItem(container, p.real, object);
			}
		}
	}
	
	/**
	 * Ends the data set change started in notifyDataSetChanged.
	 */
	@Override
	public void finishUpdate(ViewGroup container)
	{
		super.finishUpdate(container);
		ignoreAllItems = false;
	}
	
	/**
	 * We are delegating this call directly, mapping input fake item directly onto real.
	 */
	@Override
	public Fragment getItem(int position)
	{
		return getFragment(positionFakeToReal(position));
	}
	
	@Override
	public int getCount()
	{
		return getRealCount() * NUMBER_OF_LOOPS;
	}
	
	/**
	 * Always POSITION_NONE so that every item is recreated on a data set change.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}
	
	/**
	 * We are delegating this call directly, mapping input fake item directly onto real.
	 */
	@Override
	public CharSequence getPageTitle(int position)
	{
		return getPageTitle(positionFakeToReal(position));
	}
	
	/**
	 * We are delegating this call directly, mapping input fake item directly onto real.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Position p = positionFakeToReal(position);
		// The base adapter keeps fragment state by real index, so every loop of an item shares one
		// slot.
		return super.instantiateItem(container, p.real);
	}
	
	/**
	 * Starts a data set change, during which destroyItem passes each real item to super once.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		ignoreAllItems = true;
		// A fresh set is made for each change, so every real item can be destroyed again in this
		// update.
		ignoredItems = new SparseBooleanArray(getRealCount());
		super.notifyDataSetChanged();
	}
	
	public Position positionFakeToReal(int fake)
	{
		// Requires getRealCount() > 0, because a zero count throws ArithmeticException here.
		int real = fake % getRealCount();
		return new Position(fake, real);
	}
	
	public static final class Position
	{
		public final int fake;
		public final int real;
		
		private Position(int fake, int real)
		{
			this.fake = fake;
			this.real = real;
		}
	}
}
