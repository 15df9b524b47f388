/*
 * Rewrite rule that folds the exception-table entries sharing one start and end offset on a basic
 * block into a single TryStatement, with one CatchBlock per entry. Entries named "<anyException>"
 * are left alone. rewrite returns null and changes nothing unless each matching handler begins
 * with an ExceptionPop or ExceptionStore, any node after it is a BasicBlock, and all of them
 * continue to one common target. When it succeeds, it unlinks the merged nodes, drops those
 * entries from output.handlers and stores the new statement.
 */
package app.archive;

public final class HandlerMerger extends RewriteRule {
	final Context rewrite(Context node, CodeGraph output) {
		Context c;
		if (!(node instanceof BasicBlock)) return null;
		if (output.linkCount(node) < 2) return null;
		BasicBlock tryNode = (BasicBlock) node;
		int tryStart = node.getIndex();
		// If the try block has no first target, the first matching handler's target becomes the
		// common one.
		int next = node.getTarget(0);
		ExceptionEntry[] oldHandlers = output.handlers;
		int tryEnd = -1;
		int matchCount = 0;
		for (int i = 0; i < oldHandlers.length; i++) {
			if (oldHandlers[i].start != tryStart || oldHandlers[i].getName().equals("<anyException>")) continue;
			// The first matching entry fixes tryEnd; later entries with the same start but a
			// different end are skipped here and also in the second pass.
			if (tryEnd < 0) {
				tryEnd = oldHandlers[i].end;
			}
			if (oldHandlers[i].end != tryEnd) continue;
			c = output.contextAt(oldHandlers[i].handler);
			if (!(c instanceof ExceptionPop) && !(c instanceof ExceptionStore)) {
				return null;
			}
			if ((c instanceof ExceptionPop || output.lookupRight(c) != null) && !((c = output.lookupRight(c)) instanceof BasicBlock)) {
				return null;
			}
			if (next < 0) {
				next = c.getTarget(0);
			}
			if (c.getTarget(0) >= 0 && c.getTarget(0) != next) {
				return null;
			}
			matchCount++;
		}
		if (matchCount == 0) return null;
		count++;
		CatchBlock[] catchBlocks = new CatchBlock[matchCount];
		// The second pass must filter exactly as the first, or the count of kept entries would not
		// match this array's size.
		ExceptionEntry[] newHandlers = new ExceptionEntry[oldHandlers.length - matchCount];
		int catchIdx = 0;
		int remainingIdx = 0;
		for (int i = 0; i < oldHandlers.length; i++) {
			ExceptionEntry handler = oldHandlers[i];
			if (handler.start != tryStart || handler.end != tryEnd || handler.getName().equals("<anyException>")) {
				newHandlers[remainingIdx++] = handler;
				continue;
			}
			Context entry = output.contextAt(oldHandlers[i].handler);
			output.track(entry);
			BasicBlock body = null;
			if ((c = output.lookupRight(entry)) == null) {
				c = entry;
			} else {
				output.track(c);
				body = (BasicBlock) c;
			}
			CatchBlock catchBlock;
			// An ExceptionPop handler gives a catch with no variable; a store gives a named catch
			// whose type is resolved through output.names.
			if (entry instanceof ExceptionPop) {
				catchBlock = new CatchBlock(body);
			} else {
				catchBlock = new CatchBlock(body, handler.getName(), output.names.resolve(handler.getType()));
			}
			catchBlock.setException(entry);
			catchBlocks[catchIdx++] = catchBlock;
			tryNode.unlink();
			Context endNode;
			if ((endNode = output.contextAt(oldHandlers[i].end)) != null) {
				output.unlink(endNode);
			}
			if (c.getTarget(0) >= 0) {
				output.unlink(output.contextAt(c.getTarget(0)));
			}
		}
		if (next >= 0 && tryNode.getOperandAt(0) != next) {
			output.link(output.contextAt(next));
		}
		TryStatement tryStatement = new TryStatement(tryNode, catchBlocks, null);
		tryStatement.setTarget(0, next);
		output.handlers = newHandlers;
		output.track(tryNode);
		return output.store(tryStatement);
	}

	HandlerMerger() {
	}
}
