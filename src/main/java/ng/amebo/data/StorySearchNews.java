/*
 * Story subclass adding no members; the adapter loads it from Story_Search_News.
 */
package ng.amebo.data;

public class StorySearchNews extends Story {

}
