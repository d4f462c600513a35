/*
 * Abstract Mapper subtype that adds no members of its own.
 */
package core;

public abstract class ResultMapper extends Mapper {}
