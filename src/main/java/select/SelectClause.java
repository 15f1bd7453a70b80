package select;

/**
 * One alternative that a select can wait for, registered through SelectRegistry.register.
 */
public interface SelectClause {
}
