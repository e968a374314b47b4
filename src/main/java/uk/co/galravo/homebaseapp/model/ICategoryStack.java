package uk.co.galravo.homebaseapp.model;

/**
 * Keeps category ids and titles as stacks; titles are popped in reverse order.
 */
public interface ICategoryStack {

	/**
	 * Pushes a category id onto a stack.
	 */
	public void pushCategory(CharSequence id);
	/**
	 * Contitionally Pushes a title to a stack.
	 */
	public CharSequence pushTitle();
	
	/**
	 * Pops the last title from the stack.
	 */
	public CharSequence popTitle();
}
