/*
 * Story kept in its own Story_Breaking_News table, which StoryButtonAdapter queries.
 */
package ng.amebo.data;

public class StoryBreakingNews extends Story {
}
